/*
 * Shows four package offers side by side, lets the user pick one and publishes each pick as a
 * PackageProduct. setItems binds the products to fixed item layouts and keeps a map from product
 * to view. That map drives click lookup, the one-month price used for discounts, and clearing the
 * old selection. Selection lives in each product's isSelected flag, and updateItemView redraws an
 * item from that flag.
 */
package com.privetra.fui.pay;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.privetra.fui.R;
import com.privetra.fui.pay.product.PackageProduct;
import com.privetra.fui.pay.widget.TriangleLabelView;
import com.privetra.fui.widget.tagview.TagColors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PayContentView
 *
 * show diamond packages
 */

public class PayContentView extends LinearLayout implements View.OnClickListener {

    /**
     * Emits the product of each click that maps to a bound item; subscribers get only clicks made
     * after they subscribe.
     */
    private final io.reactivex.subjects.PublishSubject<PackageProduct> clickPublisher = io.reactivex.subjects.PublishSubject.create();

    /**
     * Filled by setItems. Lookups by view or by months scan its entries.
     */
    private final Map<PackageProduct, RelativeLayout> itemViews = new HashMap<>();
    private RelativeLayout item1, item2, item6, item12;

    /**
     * selectedElevation is four times the first card's elevation as read in init.
     */
    private float defaultElevation, selectedElevation;

    public PayContentView(Context context) {
        super(context);

        init(context);
    }

    public PayContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PayContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself. The steps that follow need all four item ids, and
        // pay_card inside the first item.
        LayoutInflater.from(context).inflate(R.layout.pay_top_content, this, true);
        setOrientation(HORIZONTAL);

        item1 = findViewById(R.id.pay_item_1);
        item2 = findViewById(R.id.pay_item_2);
        item6 = findViewById(R.id.pay_item_6);
        item12 = findViewById(R.id.pay_item_12);

        CardView card = item1.findViewById(R.id.pay_card);
        defaultElevation = card.getCardElevation();
        selectedElevation = defaultElevation * 4;

        PayHelper.setClickListeners(this, item1, item2, item6, item12);
        initItemBackgrounds();
    }

    public io.reactivex.subjects.PublishSubject<PackageProduct> getClickPublisher() {
        return clickPublisher;
    }

    /**
     * Needs exactly four products, bound in order to item1, item2, item6 and item12. A null list
     * or any other count leaves the previous binding in place.
     */
    public void setItems(List<PackageProduct> products) {
        if (products == null || products.size() != 4) {
            return;
        }

        // Each item is drawn before it enters the map. So a discount line appears only if the
        // one-month product came earlier in the list. For example, the first item never shows one.
        itemViews.clear();

        bindItem(products.get(0), item1);
        bindItem(products.get(1), item2);
        bindItem(products.get(2), item6);
        bindItem(products.get(3), item12);
    }

    @Override
    public void onClick(View v) {
        PackageProduct product = findItemByView(v);
        if (product == null) {
            return;
        }

        // The selection is redrawn before publishing, so subscribers see the item already marked.
        selectItem((RelativeLayout) v, product);

        clickPublisher.onNext(product);
    }

    private void bindItem(PackageProduct product, RelativeLayout root) {
        updateItemView(product, root);

        CardView card = root.findViewById(R.id.pay_card);
        // Raises the maximum elevation to the selected level so the raised card stays within it.
        card.setMaxCardElevation(selectedElevation);

        itemViews.put(product, root);
    }

    private void updateItemView(PackageProduct product, RelativeLayout root) {
        // Products that are null or have fewer than one month are not drawn, though bindItem still
        // maps them.
        if (product == null || product.months < 1) {
            return;
        }

        TextView text = root.findViewById(R.id.pay_item_name);
        text.setText(String.format(root.getContext().getString(R.string.month_format), product.months));
        text.setTypeface(null, product.isSelected ? Typeface.BOLD : Typeface.NORMAL);

        TriangleLabelView tag = root.findViewById(R.id.pay_month_tag);
        tag.setSecondaryText(String.valueOf(product.months));

        View selectedTag = root.findViewById(R.id.pay_selected_tag);
        selectedTag.setVisibility(product.isSelected ? VISIBLE : GONE);

        // A selected card animates to 110% scale and takes selectedElevation at once; otherwise it
        // returns to normal.
        float scale = product.isSelected ? 1.1f : 1;
        CardView card = root.findViewById(R.id.pay_card);
        card.animate().scaleY(scale);
        card.animate().scaleX(scale);
        card.setCardElevation(product.isSelected ? selectedElevation : defaultElevation);

        TextView priceAllTV = root.findViewById(R.id.pay_item_price_all);
        priceAllTV.setText(PriceFormatter.formatPrice(product.price));

        TextView priceDiscountTV = root.findViewById(R.id.pay_item_price_discount);
        int priceOneMonth = getOneMonthPrice();
        if (priceOneMonth > 0 && product.months >= 2) {
            priceDiscountTV.setVisibility(VISIBLE);
            // The discount is the one-month price times months, minus this price. With a one-month
            // price of 1500 and 6 months at 6000, it is 3000, which formatPrice shows as 30.
            int discount = priceOneMonth * product.months - product.price;

            priceDiscountTV.setText(String.format(root.getContext().getString(R.string.pay_price_discount), PriceFormatter.formatPrice(discount)));
        } else {
            priceDiscountTV.setVisibility(GONE);
        }
     }

     /**
      * Returns the price of the first mapped one-month product, or -2 if none is mapped; the
      * caller treats any value not above zero as no reference.
      */
     private int getOneMonthPrice() {
        if (itemViews == null) {
            return -1;
        }

         for (PackageProduct product : itemViews.keySet()) {
             if (product == null || product.months != 1) {
                 continue;
             }

             return product.price;
         }

         return -2;
     }

    /**
     * Compares views by identity, so a view not bound by setItems yields null and the click is
     * ignored.
     */
    private PackageProduct findItemByView(View view) {
        for (PackageProduct product : itemViews.keySet()) {
            if (itemViews.get(product) == view) {
                return product;
            }
        }

        return null;
    }

    /**
     * When several products share the month count, the one returned depends on the map's iteration
     * order.
     */
    public View getItemViewByMonth(int months) {
        for (PackageProduct product : itemViews.keySet()) {
            if (product == null || product.months != months) {
                continue;
            }

            return itemViews.get(product);
        }

        return null;
    }

    public void clearSelection() {
        if (itemViews == null) {
            return;
        }

        // Stops at the first selected product, relying on selectItem to keep at most one selected.
        for (PackageProduct product : itemViews.keySet()) {

            if (product.isSelected) {
                product.isSelected = false;
                updateItemView(product, itemViews.get(product));
                break;
            }
        }
    }

    /**
     * Clears the old selection first, then marks and redraws this one.
     */
    private void selectItem(RelativeLayout view, PackageProduct product) {
        clearSelection();

        if (product == null) {
            return;
        }

        product.isSelected = true;
        updateItemView(product, view);
    }

    private void initItemBackgrounds() {
        setupItemTheme(R.drawable.pay_blue, item1);
        setupItemTheme(R.drawable.pay_blue_b, item2);
        setupItemTheme(R.drawable.pay_red, item6);
        setupItemTheme(R.drawable.pay_golden, item12);
    }

    /**
     * Each item gets its own cover image but the same theme color on its card and month tag.
     */
    private void setupItemTheme(int resId, RelativeLayout root) {
        ImageView iv = root.findViewById(R.id.cover_gift_image);
        iv.setBackgroundResource(resId);

        View view = root.findViewById(R.id.pay_card_inner);
        view.setBackgroundColor(TagColors.getThemeColor());

        TriangleLabelView tag = root.findViewById(R.id.pay_month_tag);
        tag.setTriangleBackgroundColor(TagColors.getThemeColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}

/*
 * Describes one purchasable package option for a picker, with its length in months and prices in
 * the units that PriceFormatter takes. buildPriceLabel and getYearsText turn these values into
 * display text, and ProductLabels marks legacy month codes.
 */
package com.privetra.fui.pay.product;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.pickers.items.Selectable;
import com.privetra.fui.net.entity.product.ProductLabels;
import com.privetra.fui.pay.PriceFormatter;
import com.privetra.fui.pay.history.TimeUtils;

public class PackageProduct extends Selectable {


    public int productId;
    public int months;
    public int price;
    public int pricePerMonth;
    public final int productType;


    public PackageProduct(int productId, int months, int price, int pricePerMonth, int productType) {
        this.productId = productId;
        this.months = months;
        this.price = price;
        this.pricePerMonth = pricePerMonth;
        this.productType = productType;
    }


    /**
     * The label reads: duration, an opening parenthesis, the total-price word, the price and a
     * closing parenthesis. Only the word between the parenthesis and the price is shrunk to 70%.
     */
    public SpannableString buildPriceLabel() {
        String total = PriceFormatter.formatPrice(this.price) + ")";
        String label = TimeUtils.formatDuration(months) + "("
                + BaseApplication.getInstance().getString(R.string.price_all) + total;
        SpannableString spn = new SpannableString(label);
        spn.setSpan(new RelativeSizeSpan(0.7f), label.indexOf("(") + 1, label.indexOf(total), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spn;
    }

    /**
     * Rounds to the nearest year, with halves going up: 17 months gives 1, 18 gives 2 and 5 gives
     * 0.
     */
    public String getYearsText() {
        if (ProductLabels.isLegacyCode(months)) {
            return "∞";
        }
        return String.valueOf((months + 6) / 12);
    }


    @Override
    public String toString() {
        return "PackageProduct{" +
                "id=" + productId +
                ", month=" + months +
                ", price=" + price +
                ", productType=" + productType +
                ", pricePreMonth=" + pricePerMonth +
                '}';
    }
}

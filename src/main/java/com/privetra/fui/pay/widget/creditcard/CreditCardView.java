/*
 * Shows a two-sided card widget that flips between front and back when tapped. XML attributes are
 * read once at construction to fill the number, CVV, expiry, a title from PayHelper and the holder
 * name, and then a CardStyle derived from the stored number colours the chip, logos and outlines.
 * Each flip runs two FlipAnimations in step, one on the outline container and one on the content
 * container, and each swaps its pair of views halfway through. Showing the back also starts a
 * timed shimmer and fade on the slogan view.
 */
package com.privetra.fui.pay.widget.creditcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.privetra.fui.R;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.analytics.UmengEventReporter;

public class CreditCardView extends FrameLayout implements View.OnClickListener {

    /**
     * Set only from the XML attribute; when false, applyCardStyle leaves the outline backgrounds
     * as they are. The one-argument constructor leaves it false.
     */
    private boolean styleOutlines;
    private ShimmerFrameLayout slogan;

    /**
     * Not null once init has run; applyCardStyle computes the style from this value.
     */
    private String cardNumber;

    public CreditCardView(Context context) {
        super(context);
        // Without attributes, only the layout is inflated and the click listener set; no style is
        // applied.
        init();
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 解析属性
        readAttributes(attrs);
    }

    public CreditCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 解析属性
        readAttributes(attrs);
    }

    @Override
    public void onClick(View v) {
        // A missing front outline reads as the back side, so the tap then calls showFrontCard.
        if (isFrontVisible()) {
            showBackCard();
        } else {
            showFrontCard();
        }

        // 上报点击事件
        UmengEventReporter.reportButtonClick(getContext(), 307);
    }

    /**
     * 看下是不是显示在前面
     */
    public boolean isFrontVisible() {
        View frontCardOutline = findViewById(R.id.front_card_outline);
        if (frontCardOutline == null) {
            return false;
        } else {
            return frontCardOutline.getVisibility() == View.VISIBLE ? true : false;
        }
    }

    /**
     * 初始化界面
     */
    private void init() {
        cardNumber = "";

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view; every later findViewById depends on it, so init must
        // run before any setter.
        inflater.inflate(R.layout.view_creditcard, this, true);

        slogan = (ShimmerFrameLayout) findViewById(R.id.pay_slogan);

        // The whole widget is the tap target for flipping.
        setOnClickListener(this);
    }

    /**
     * 读取XML传递过来的属性
     */
    private void readAttributes(AttributeSet attrs) {
        // 初始化界面
        init();
        // 解析传递过来的属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.creditcard, 0, 0);
        // Values are read by position in the styleable array: 0 expiry, 1 holder name, 2 number, 3
        // side, 4 outline styling, 5 CVV, 6 chip. The local number shadows the field, and
        // setCardNumber stores it there.
        String holderName = ta.getString(1);
        String expiry = ta.getString(0);
        String cardNumber = ta.getString(2);
        styleOutlines = ta.getBoolean(4, true);
        boolean cardChip = ta.getBoolean(6, true);
        // INVISIBLE rather than GONE, so the chip area keeps its space in the layout.
        if (!cardChip) {
            View chipContainer = findViewById(R.id.chip_container);
            if (chipContainer != null) {
                chipContainer.setVisibility(View.INVISIBLE);
            }
        }
        int cvv = ta.getInt(5, 0);
        // Side defaults to 1 (front); only 0 starts on the back, shown without animation.
        int cardSide = ta.getInt(3, 1);

        // 设置卡号
        setCardNumber(cardNumber);
        // setCardNumber must run before applyCardStyle below, because the style is computed from
        // the stored field.
        setCVV(cvv);
        setCardExpiry(expiry);
        updateVipType();
        setCardHolderName(holderName);
        if (cardSide == 0) {
            showBackCardInstant();
        }

        // 更新样式
        applyCardStyle();

        // Recycled only after every attribute has been read.
        ta.recycle();
    }

    /**
     * 以动画形式切换到当前指定的卡片界面
     */
    private void setCardSide(boolean front, boolean immediate) {
        final View cardOutlineContainer = findViewById(R.id.card_outline_container);
        final View frontCardOutline = findViewById(R.id.front_card_outline);
        final View backCardOutline = findViewById(R.id.back_card_outline);
        final View frontCardContainer = findViewById(R.id.front_card_container);
        final View backCardContainer = findViewById(R.id.back_card_container);
        final View cardContainer = findViewById(R.id.card_container);

        if (immediate) {
            // Instant mode only toggles the four views; the containers are not animated.
            frontCardOutline.setVisibility(front ? VISIBLE : GONE);
            backCardOutline.setVisibility(front ? GONE : VISIBLE);
            frontCardContainer.setVisibility(front ? VISIBLE : GONE);
            backCardContainer.setVisibility(front ? GONE : VISIBLE);
        } else {
            // 600 at normal scale, or 3000 once AnimationConfig's scale is 5; both flips share it
            // so they stay in step.
            int duration = AnimationConfig.scaledDuration600();

            // 模型的外框动画
            FlipAnimation flipAnim = new FlipAnimation(frontCardOutline,
                    backCardOutline,
                    frontCardOutline.getWidth() / 2,
                    backCardOutline.getHeight() / 2);
            flipAnim.setInterpolator(new OvershootInterpolator(0.5f));
            flipAnim.setDuration(duration);
            if (front) {
                // Flipping to the front swaps the pair, so the visible back is hidden at the
                // midpoint and the front shown.
                flipAnim.swapSides();
            }
            // 沿Z轴平移，绕Y轴旋转
            flipAnim.setTranslationAxis(3);
            flipAnim.setRotationAxis(2);
            // Each animation runs on a container while toggling its two children, so the outline
            // and content flips start together.
            cardOutlineContainer.startAnimation(flipAnim);

            // 模型的内容动画
            flipAnim = new FlipAnimation(frontCardContainer,
                    backCardContainer,
                    frontCardContainer.getWidth() / 2,
                    backCardContainer.getHeight() / 2);
            flipAnim.setInterpolator(new OvershootInterpolator(0.5f));
            flipAnim.setDuration(duration);
            if (front) {
                flipAnim.swapSides();
            }
            flipAnim.setTranslationAxis(3);
            flipAnim.setRotationAxis(2);
            cardContainer.startAnimation(flipAnim);
        }
    }

    /**
     * 设置信用卡号
     */
    public void setCardNumber(String number) {
        // Null becomes empty, which still renders the full X mask.
        this.cardNumber = number == null ? "" : number;
        // 将卡号转换成正确的显示格式
        String numberFormatted = CardFormatter.formatCardNumber(cardNumber, " ");
        // 设置到界面上
        TextView cardNumberTextView = (TextView) findViewById(R.id.front_card_number);
        // Changing the number here does not restyle the card; applyCardStyle is called only from
        // readAttributes.
        cardNumberTextView.setText(numberFormatted);
    }

    /**
     * 设置优惠券密码
     */
    public void setCVV(int cvv) {
        // 0 is treated as no CVV and shows as empty text.
        if (cvv == 0) {
            setCVV("");
        } else {
            setCVV(String.valueOf(cvv));
        }
    }

    /**
     * 显示在前面的卡片样式
     */
    public void showFrontCard() {
        // Stops the shimmer but leaves the slogan's visibility and any running fade as they are.
        slogan.stopShimmerAnimation();
        setCardSide(true, false);
    }

    /**
     * 显示在后面的卡片样式
     */
    public void showBackCard() {
        slogan.setVisibility(View.VISIBLE);
        // The slogan fades to transparent over 10 seconds and then hideSlogan hides it; a separate
        // delayed call stops the shimmer after the same 10 seconds.
        slogan.setRepeatCount(6);
        slogan.animate().setDuration(10 * 1000).alpha(0).withEndAction(() -> {
            hideSlogan();
        }).start();
        postDelayed(() -> {
            stopSlogan();
        }, 10 * 1000);
        slogan.startShimmerAnimation();
        setCardSide(false, false);
    }

    private void hideSlogan() {
        slogan.setVisibility(View.GONE);
        // Restores full opacity while the slogan is hidden, so the next fade in showBackCard
        // starts from 1.
        slogan.animate().setDuration(50).alpha(1).start();
    }

    private void stopSlogan() {
        slogan.stopShimmerAnimation();
    }

    /**
     * 显示在后面的卡片样式(立即执行，无动画)
     */
    public void showBackCardInstant() {
        setCardSide(false, true);
    }

    /**
     * 设置优惠券密码的方法
     */
    public void setCVV(String cvv) {
        cvv = cvv == null ? "" : cvv;
        // 设置到界面上
        TextView cvvView = (TextView) findViewById(R.id.back_card_cvv);
        cvvView.setText(cvv);
    }

    /**
     * 更新会员类型
     */
    public void updateVipType() {
        // Reads the title again on each call, so calling this refreshes the text.
        setVIPType(PayHelper.getVipTitle());
    }

    /**
     * 设置VIP类型的方法
     */
    private void setVIPType(String vipTypeStr) {
        ((TextView) findViewById(R.id.vip_type)).setText(vipTypeStr);
    }

    /**
     * 设置优惠券/会员卡有效期的方法
     */
    public void setCardExpiryForce(String cardExpiry) {
        TextView tvExpiry = (TextView) findViewById(R.id.front_card_expiry);
        // Sets the text as given, without formatExpiry; setCardExpiry is the formatting path.
        tvExpiry.setText(cardExpiry);
    }

    /**
     * 设置优惠券/会员卡有效期
     */
    private void setCardExpiry(String expiry) {
        expiry = expiry == null ? "" : expiry;
        expiry = CardFormatter.formatExpiry(expiry);
        setCardExpiryForce(expiry);
    }

    /**
     * 设置优惠券/会员卡持有人的姓名
     */
    public void setCardHolderName(String cardHolderName) {
        cardHolderName = cardHolderName == null ? "" : cardHolderName;
        // Keeps at most 10 characters: "ABCDEFGHIJKL" shows as "ABCDEFGHIJ".
        String nameTruncated = cardHolderName.length() > 10 ? cardHolderName.substring(0, 10) : cardHolderName;

        TextView tvHolderName = (TextView) findViewById(R.id.front_card_holder_name);
        tvHolderName.setText(nameTruncated);
    }

    /**
     * 应用模型卡片的样式
     */
    private void applyCardStyle() {
        // 获取到模型卡片的样式
        CardStyle cardStyle = CardStyle.fromCardNumber(cardNumber);
        // 获取到卡片的容器
        View cardOutlineContainer = findViewById(R.id.card_outline_container);
        // 获取到Chip的容器
        View chipContainer = findViewById(R.id.chip_container);
        // 获取到Chip的内部View的容器
        View chipInnerView = findViewById(R.id.chip_inner_view);
        // 获取到卡片的背面外框
        View backCardOutline = findViewById(R.id.back_card_outline);
        // 获取到卡片的正面外框
        View frontCardOutline = findViewById(R.id.front_card_outline);

        // Chip and logo drawables are always set, and the logo goes to the logo_img found under
        // each of two different parents; outline backgrounds are set only when styleOutlines is
        // true.
        chipContainer.setBackgroundResource(cardStyle.getChipRes());
        chipInnerView.setBackgroundResource(cardStyle.getChipInnerRes());
        ((ImageView) cardOutlineContainer.findViewById(R.id.logo_img)).setImageResource(cardStyle.getLogoRes());
        ((ImageView) findViewById(R.id.back_card_container).findViewById(R.id.logo_img)).setImageResource(cardStyle.getLogoRes());

        if (styleOutlines) {
            backCardOutline.setBackgroundResource(cardStyle.getOutlineRes());
            frontCardOutline.setBackgroundResource(cardStyle.getOutlineRes());
        }
    }

}

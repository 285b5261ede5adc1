/*
 * Runs the purchase screen: it shows two gold price cards and a list of diamond items, tracks a
 * single selected package, recomputes the displayed price whenever the selection or the fetched
 * coupons change, and submits an order from that price. Coupon and invite codes come back from
 * dialogs driven by the shared PayDialog helper, are checked through ApiService, and are then
 * matched to packages by month. A successful unified order hands the returned data to the WeChat
 * pay helper and registers a local broadcast receiver. The static sendPayFinish later fires that
 * receiver, which sets the activity result, refreshes the title and card, and releases the used
 * coupon code. A GuideView card with a blurred backdrop can be opened from the question button and
 * is dismissed before any back, home or confirm action runs.
 */
package com.privetra.fui.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.privetra.fui.R;
import com.privetra.fui.base.SlideToolbarActivity;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.wechat.WeChatApi;
import com.privetra.fui.bz.setting.guide.GuideListener;
import com.privetra.fui.bz.setting.guide.GuideView;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.net.entity.pay.OrderParam;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.product.Product;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.history.BalanceHistoryActivity;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.pay.product.PackageProduct;
import com.privetra.fui.pay.widget.TriangleLabelView;
import com.privetra.fui.pay.widget.creditcard.CreditCardView;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.blur.BlurHelper;
import com.privetra.fui.utils.loglib.FuiLogger;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.tagview.TagColors;
import com.privetra.fui.widget.waitingdot.DotsTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class PayActivity extends SlideToolbarActivity implements View.OnClickListener {
    /**
     * Action and extra keys for the local pay-finish broadcast; sendPayFinish writes them and
     * FinishReceiver reads them, so both must keep using the same constants.
     */
    private final static String action = "pay_finish_action";
    private final static String success = "pay_finish_success";
    private final static String tid = "pay_transition_id";
    private final static String coupon = "pay_with_coupon";

    @BindView(R.id.gold_s)
    TextView goldS;
    @BindView(R.id.gold_f)
    TextView goldF;
    @BindView(R.id.g_s_s)
    TextView goldSubS;
    @BindView(R.id.g_s_f)
    TextView goldSubF;
    @BindView(R.id.gold_t_s)
    TriangleLabelView goldTS;
    @BindView(R.id.gold_t_f)
    TriangleLabelView goldTF;
    @BindView(R.id.gold_s_p)
    CardView cardS;
    @BindView(R.id.gold_f_p)
    CardView cardF;
    @BindView(R.id.gold_s_s)
    View goldSS;
    @BindView(R.id.gold_s_f)
    View goldSF;
    @BindView(R.id.pay_content)
    PayContentView diamondContent;
    @BindView(R.id.diamond_title)
    View diamondTitle;
    @BindView(R.id.gold_title)
    View goldTitle;
    @BindView(R.id.gold_content)
    View goldContent;
    @BindView(R.id.point_exchange)
    TextView pointExchange;
    /**
     * Coupon last passed to updatePriceDisplay; buildOrderParam sends its code as either the
     * coupon or the invite field.
     */
    private CouponC selectedCoupon;
    private GuideView guide;
    /**
     * Package chosen on a gold card or in the diamond list; it stays null until the user picks
     * one, and buildOrderParam returns null while it is null.
     */
    private PackageProduct selectedOption;
    /**
     * Shared dialog helper; each request method replaces its single result listener, so only the
     * most recent coupon or invite request gets the dialog result.
     */
    private PayDialog couponHelper = PayDialog.getInstance();
    private final FinishReceiver finishReceiver = new FinishReceiver();
    /**
     * Coupons from the last successful code query, in server order; applyOption reads the first
     * entry to decide whether every package uses the same coupon or coupons are matched by month.
     */
    private List<CouponC> coupons;

    /**
     * Launches the screen only when the activity is alive and products have already been fetched;
     * otherwise it shows a toast and starts nothing.
     */
    public static void start(Activity activity) {
        if (!UiUtils.isActivityAlive(activity)) {
            return;
        }
        final List<Product> products = ProductManager.getInstance().getProducts();
        if (AppUtils.isListEmpty(products)) {
            UiUtils.showDefaultToast(activity.getString(R.string.product_unfetched));
        } else {
            // Started for a result so that the RESULT_OK set by FinishReceiver after a successful
            // payment reaches the launching activity.
            activity.startActivityForResult(new Intent(activity, PayActivity.class), 12400);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        final List<Product> products = ProductManager.getInstance().getProducts();
        // Repeats the product check from start because the activity can be created without going
        // through start; with no products, every binding below would have nothing to show.
        if (AppUtils.isListEmpty(products)) {
            finish();
            return;
        }
        // The guide must exist before the click listeners are attached, because onClick for
        // vm_question calls guide.show() and the back and home handlers call
        // guide.dismissIfShowing().
        guide = createTopCard(this);

        loadFromSubPath();
        // Every listed id has to exist in activity_pay, because setClickListeners calls
        // setOnClickListener on each findViewById result without a null check.
        setClickListeners(this, R.id.pay_root,
                R.id.vm_question,
                R.id.agreement_title,
                R.id.contact_me,
                R.id.coupon_ask,
                R.id.coupon_use,
                R.id.pay_go,
                R.id.point_exchange
        );
        PayHelper.fillCardInfo((CreditCardView) findViewById(R.id.credit_card));
        bindGoldOptions(products);
        bindDiamonds(PayHelper.buildSubscriptionItems(products));
        // selectedOption is still null at this point, so this first refresh shows a price of 0
        // together with whatever coupon state exists.
        refreshPrice(selectedOption);
        updatePoints();
        // Each title opens a dialog through couponHelper; the first number is passed on as the
        // request code and the second is sent as the click-report id.
        bindClick(goldTitle, 10010, 320);
        bindClick(diamondTitle, 10011, 321);
    }

    /**
     * Sets the toolbar title by whether PayHelper has a VIP title; FinishReceiver calls it again
     * after a payment so the title can change without reopening the screen.
     */
    private void loadFromSubPath() {
        setTitle(TextUtils.isEmpty(PayHelper.getVipTitle()) ?
                R.string.pay_actionbar_title_n : R.string.pay_actionbar_title);
    }

    private void onVisibilityChanged(boolean empty) {
        goldTitle.setVisibility(empty ? View.GONE : View.VISIBLE);
        goldContent.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    //gold
    private void bindGoldOptions(List<Product> products) {
        // The gold section is shown only when a type-2 product exists, is on sale and yields
        // exactly two price items, one for each card; if any check fails the section is hidden and
        // no listeners are attached.
        final Product goldRaw = PayHelper.findProductByType(products, 2);
        boolean success = goldRaw != null && goldRaw.isOnSale();
        List<PackageProduct> titles = null;
        if (success) {
            titles = PayHelper.buildPriceItems(products, 2, goldRaw);
            success = titles != null && titles.size() == 2;
        }
        onVisibilityChanged(!success);
        if (!success) return;
        resetCards();
        // The first item is bound to the F card and the second to the S card; selectOption depends
        // on this same order when it maps a card to its package.
        final PackageProduct title1 = titles.get(0);
        final PackageProduct title2 = titles.get(1);
        goldF.setText(title1.buildPriceLabel());
        goldS.setText(title2.buildPriceLabel());
        goldTF.setSecondaryText(title1.getYearsText());
        goldTS.setSecondaryText(title2.getYearsText());
        goldTF.setTriangleBackgroundColor(TagColors.getDefaultColor());
        goldTS.setTriangleBackgroundColor(TagColors.getDefaultColor());
        // Each card click passes both packages, and selectOption keeps the one matching the card
        // it highlights.
        cardF.setOnClickListener(view -> selectOption(true, title1, title2));
        cardS.setOnClickListener(view -> selectOption(false, title1, title2));
    }

    private void setCardSelected(boolean selected, CardView card) {
        // An unselected card is scaled down to 95% and given a lighter background, so the selected
        // card looks raised by comparison.
        final float vm = selected ? 1f : 0.95f;
        card.animate().scaleY(vm);
        card.animate().scaleX(vm);
        card.setCardBackgroundColor(Color.parseColor(selected ? "#e0e0e0" : "#eeeeee"));
    }

    private void resetCards() {
        setCardSelected(false, cardF);
        setCardSelected(false, cardS);
        goldSS.setVisibility(View.GONE);
        goldSF.setVisibility(View.GONE);
        goldS.setTextColor(getResources().getColor(R.color.pay_text));
        goldF.setTextColor(getResources().getColor(R.color.pay_text));
        goldSubS.setTextColor(getResources().getColor(R.color.pay_text));
        goldSubF.setTextColor(getResources().getColor(R.color.pay_text));
    }

    /**
     * Clears both cards before highlighting one, so at most one gold card looks selected. It also
     * clears the diamond list's selection, which keeps a single selection across both sections
     * before the price is refreshed.
     */
    private void selectOption(boolean isF, PackageProduct goldF, PackageProduct goldS) {
        resetCards();
        if (isF) setCardSelected(true, cardF);
        else setCardSelected(true, cardS);
        if (isF) goldSF.setVisibility(View.VISIBLE);
        else goldSS.setVisibility(View.VISIBLE);
        if (isF) goldSubF.setTextColor(getResources().getColor(R.color.pay_text_b));
        else goldSubS.setTextColor(getResources().getColor(R.color.pay_text_b));
        if (isF) this.goldF.setTextColor(getResources().getColor(R.color.pay_text_b));
        else this.goldS.setTextColor(getResources().getColor(R.color.pay_text_b));
        diamondContent.clearSelection();
        selectedOption = isF ? goldF : goldS;
        refreshPrice(selectedOption);
    }

    /**
     * The lambda uses the captured view as the dialog's source view, and rc comes back later to
     * couponHelper through onActivityResult.
     */
    private void bindClick(View view, final int rc, final int id) {
        view.setOnClickListener((v) -> {
            UmengEventReporter.reportButtonClick(PayActivity.this, id);
            couponHelper.startDialogActivity(PayActivity.this, view, rc);
        });
    }

    /**
     * Fills the point_exchange format string with the current point total; it runs at creation and
     * again after the exchange flow in onClick reports back.
     */
    private void updatePoints() {
        final String content = String.format(
                getString(R.string.point_exchange), PointManager.getInstance().getPointAll(this));
        pointExchange.setText(content);
    }

    /**
     * Inflates the top card into pay_root and wraps it in a cancelable GuideView with a 250 ms
     * duration. The listener builds a blurred backdrop on show and removes it on dismiss, keeping
     * the blur view in the anonymous class between those two calls.
     */
    private GuideView createTopCard(final AppCompatActivity activity) {
        final View display = LayoutInflater.from(activity).inflate(R.layout.pay_top_card, null);
        final RelativeLayout.LayoutParams params = buildTopCardParams();
        ((ViewGroup) activity.findViewById(R.id.pay_root)).addView(display, params);
        final GuideListener listener = new GuideListener() {
            private ImageView blurView;

            @Override
            public void onDismiss() {
                removeBlurView(activity, blurView);
            }

            @Override
            public void onShow() {
                blurView = createBlurBackground(activity);
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onFinish() {
            }
        };
        final GuideView.Builder builder = new GuideView.Builder(display, new Point(0, 0), new Point(0, 0));
        return builder.setDuration(250L).setAnchor(display).setCancelable(true)
                .setListener(listener).build();
    }

    private RelativeLayout.LayoutParams buildTopCardParams() {
        final int width = UiUtils.getDimenPixels(R.dimen.card_width_normal);
        final int margin = UiUtils.getDimenPixels(R.dimen.margin_xlarge);
        final int bottom = UiUtils.getDimenPixels(R.dimen.pay_sub_btn_size);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the card horizontally after subtracting two margins; for example, a screen width
        // of 1080 with a card width of 800 and a margin of 40 gives (1080 - 800 - 80) / 2 = 100
        // pixels. The top margin is half of pay_sub_btn_size.
        params.leftMargin = (UiUtils.screenWidth - width - margin * 2) / 2;
        params.topMargin = bottom / 2;
        return params;
    }

    /**
     * Inserts a full-size ImageView at child index 2 of pay_root and gives it the pay_blur_bg id
     * so that taps on it reach onClick and dismiss the guide.
     */
    private ImageView createBlurBackground(final AppCompatActivity activity) {
        final ImageView blur = addBlurView(activity);
        blur.setId(R.id.pay_blur_bg);
        blur.setOnClickListener(this);
        // The screen is captured on the main thread, and only the blur runs on the computation
        // scheduler.
        final Bitmap source = captureScreen(activity);
        // If the blur takes longer than one second, or fails, the error consumer runs on the main
        // thread and leaves a translucent grey background in place of the blurred image.
        io.reactivex.Observable.fromCallable((Callable<Bitmap>) (() -> blurBitmap(activity, source)))
                .timeout(1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                ).subscribe((io.reactivex.functions.Consumer<Bitmap>) (bitmap -> {
            applyBlur(blur, activity, bitmap);
        }), (io.reactivex.functions.Consumer<Throwable>) (throwable -> {
            showBlurError(blur, throwable);
        }));
        return blur;
    }

    private static Bitmap blurBitmap(AppCompatActivity activity, Bitmap source) {
        return blurImage(activity, source);
    }

    private static void applyBlur(ImageView blur, AppCompatActivity activity, Bitmap bitmap) {
        blur.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }

    private static void showBlurError(ImageView blur, Throwable throwable) {
        blur.setBackgroundColor(Color.parseColor("#99555555"));
        UiUtils.logThrowable(throwable);
    }

    private static ImageView addBlurView(final AppCompatActivity activity) {
        final ViewGroup parent = ((ViewGroup) activity.findViewById(R.id.pay_root));
        final ImageView blur = new ImageView(activity);
        parent.addView(blur, 2, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return blur;
    }

    private static Bitmap captureScreen(final AppCompatActivity activity) {
        return UiUtils.copyDrawingCache((View) activity.findViewById(R.id.pay_root).getParent());
    }

    /**
     * When BlurHelper returns a different bitmap, the captured source is no longer needed and is
     * recycled. When it returns the same object, that object is the result and has to stay alive.
     */
    private static Bitmap blurImage(Context context, Bitmap source) {
        final Bitmap blur = BlurHelper.blur(context, source);
        if (blur != source) {
            BitmapUtils.recycleBitmap(source);
        }
        return blur;
    }

    /**
     * Does nothing when pay_root is gone or the backdrop was never created, for example when the
     * guide is dismissed before onShow has run.
     */
    private static void removeBlurView(final Activity activity, ImageView blurView) {
        final ViewGroup parent = ((ViewGroup) activity.findViewById(R.id.pay_root));
        if (parent == null) return;
        if (blurView == null) return;
        // Clears the listener before removing the view so it no longer routes clicks to the
        // activity.
        blurView.setOnClickListener(null);
        parent.removeView(blurView);
        final Drawable drawable = blurView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapUtils.recycleBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * Attaches one listener to many views by id; a missing id makes findViewById return null and
     * the call throws.
     */
    private void setClickListeners(final View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    //diamond
    private void bindDiamonds(List<PackageProduct> options) {
        // Every item click from the diamond list is routed to selectDiamond for as long as the
        // publisher keeps emitting.
        diamondContent.setItems(options);
        diamondContent.getClickPublisher().doOnNext(option -> {
            selectDiamond(option);
        }).subscribe();
    }

    /**
     * Choosing a diamond resets both gold cards to unselected, mirroring how selectOption clears
     * the diamond list.
     */
    private void selectDiamond(PackageProduct option) {
        resetCards();
        selectedOption = option;
        refreshPrice(selectedOption);
    }

    //coupon
    private void requestCoupon(final Context context, final View source) {
        // The dialog is started before its listener is set; the result only arrives later, through
        // onActivityResult forwarding to couponHelper, so the listener is in place in time.
        couponHelper.startDialogActivity(this, source, 7000);
        couponHelper.setResultListener((success, rc, message) -> {
            onCouponResult(context, success, rc, message);
        });
    }

    private void requestInvite(final Context context, final View source) {
        couponHelper.startDialogActivity(this, source, 7001);
        couponHelper.setResultListener((success, rc, message) -> {
            onInviteResult(context, success, rc, message);
        });
    }

    /**
     * The listener is cleared first so a single dialog result is handled once. Failed results, and
     * results for another request code, are then dropped.
     */
    private void onCouponResult(final Context context, boolean success, int rc, String message) {
        couponHelper.setResultListener(null);
        if (!success) return;
        if (rc != 7000) return;
        // Without any valid product type the user has no invite privilege. Result 2 is recorded
        // and the toast is posted 200 ms later.
        if (!ProductManager.getInstance().hasAnyValidType()) {
            PayHelper.showInviteResult(2);
            postRunnableDelayed(() -> showNotPrivilege(context), 200);
            return;
        }
        // An empty invite code records result 1 and shows a delayed toast; otherwise result 3 is
        // recorded and the code is shared.
        final String code = PayHelper.getInviteCode();
        if (TextUtils.isEmpty(code)) {
            PayHelper.showInviteResult(1);
            postRunnableDelayed(() -> showNoCode(context), 200);
        } else {
            PayHelper.showInviteResult(3);
            PayHelper.shareInvite(PayActivity.this, code);
            UmengEventReporter.reportButtonClick(PayActivity.this, 304);
        }
    }

    private static void showNotPrivilege(Context context) {
        UiUtils.showMediumToast(context.getString(R.string.invite_not_privilege));
    }

    private static void showNoCode(Context context) {
        UiUtils.showMediumToast(context.getString(R.string.invite_not_code));
    }

    private void onInviteResult(final Context context, boolean success, int rc, String message) {
        couponHelper.setResultListener(null);
        if (!success) return;
        if (rc != 7001) return;
        // Codes shorter than 7 characters, or a null message, are rejected locally with the text
        // for error 3010 and never reach the server.
        if (message == null || (message.length() < 7)) {
            UiUtils.showLongToast(PayHelper.getErrorMessage(context, 3010));
        } else {
            useCoupon(context, message);
        }
    }

    private void useCoupon(final Context context, final String code) {
        // Returns at once without a network connection; checkNetworkAndHint handles the
        // user-facing hint.
        if (!NetworkUtils.checkNetworkAndHint(context)) return;
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(String string) {
                // The TypeToken keeps the generic List<CouponC> type so that Gson can build
                // CouponC elements inside Result.
                final Type type = new com.google.gson.reflect.TypeToken<Result<List<CouponC>>>() {
                }.getType();
                final Result<List<CouponC>> result = UiUtils.gson.fromJson(string, type);
                if (result == null) {
                    UmengEventReporter.reportApiEmpty(context, string);
                    return;
                }
                final int rc = result.getCode();
                // Checks run in order: globally handled codes first, then privilege codes
                // 7010–7015, then any other non-zero code as an error toast. Only code 0 with
                // non-null data goes on to the coupon handling below.
                if (ErrorCodeHandler.handleErrorCode(rc)) return;
                if (handlePrivilegeCode(rc, result.getMsg())) return;
                if (rc != 0) {
                    UiUtils.showLongToast(PayHelper.getErrorMessage(context, rc));
                    return;
                }
                if (result.getData() == null) {
                    UmengEventReporter.reportApiEmpty(context, string);
                    return;
                }
                final List<CouponC> coupon = result.getData();
                // Each returned coupon is tagged with the code the user entered, because
                // buildOrderParam later sends that code. Type-0 coupons also have their code
                // stored as locked in PrefStore.
                for (CouponC item : coupon) {
                    item.setCouponCodeOrInviteCode(code);
                    if (item.type == 0) {
                        PrefStore.addLockedCoupon(context, code);
                    }
                }
                UiUtils.showLongToastRes(coupon.size() > 1 ? R.string.coupon_get_hint_more : R.string.coupon_get_hint_one);
                // The new list replaces any earlier one, and the price is recomputed for the
                // current selection before auto-select may change that selection.
                coupons = coupon;
                refreshPrice(selectedOption);
                autoSelectCoupon(coupon);
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.log("AppLog", throwable, "");
                UiUtils.showDefaultToast(getString(R.string.api_coupon_use_error));
            }
        };
        ApiService.getInstance().queryCoupon(context, code, callback);
    }

    private void autoSelectCoupon(List<CouponC> coupons) {
        // Runs only for exactly one coupon of type 1. It looks for the diamond item with the
        // coupon's month; if none exists it falls back to the F card for 24 months or fewer and to
        // the S card otherwise. performClick then goes through the normal selection listener,
        // which refreshes the price.
        if (coupons == null || coupons.size() != 1) return;
        final CouponC item = coupons.get(0);
        if (item.type != 1) return;
        View target = diamondContent.getItemViewByMonth(item.month);
        if (target == null) target = (item.month <= 24) ? cardF : cardS;
        target.performClick();
    }

    /**
     * Maps privilege result codes to a toast and returns true only when a hint was shown, which
     * stops useCoupon. Code 7010 also clears the cached products, and 7010 and 7015 insert the
     * server message into the hint.
     */
    private boolean handlePrivilegeCode(int rc, String message) {
        String hint = "";
        switch (rc) {
            case 7010:
                hint = String.format(getString(R.string.privilege_hint_ok), message);
                ProductManager.getInstance().clearCache(PayActivity.this);
                break;
            case 7011:
            case 7012:
                hint = getString(R.string.privilege_hint_null);
                break;
            case 7013:
                hint = getString(R.string.privilege_hint_using);
                break;
            case 7014:
                hint = getString(R.string.privilege_hint_used);
                break;
            case 7015:
                hint = String.format(getString(R.string.privilege_hint_too_often), message);
        }
        if (!TextUtils.isEmpty(hint)) {
            UiUtils.showShortToast(hint);
        }
        return !TextUtils.isEmpty(hint);
    }

    //pay
    private int parseIntSafe(String num) {
        // Returns 0 for any text that Integer.parseInt rejects, so a blank or missing price part
        // adds nothing.
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Reads the shown price back as cents.
    private int readPrice() {
        final TextView mainPrice = (TextView) findViewById(R.id.pay_main_price);
        final TextView subPrice = (TextView) findViewById(R.id.pay_sub_price);
        if (mainPrice == null || subPrice == null) return 0;
        final String vm0 = mainPrice.getText().toString();
        final String vm1 = subPrice.getText().toString().replace(".", "");
        // This works because updatePriceDisplay writes a single digit after the dot. For example,
        // main "12" and sub ".5" give 12 * 100 + 5 * 10 = 1250.
        final int vm2 = parseIntSafe(vm0) * 100 + parseIntSafe(vm1) * 10;
        return vm2;
    }

    /**
     * Checks run in order: network, a selected package, then an installed WeChat app. Only after
     * all three pass is the unified order requested.
     */
    private void pay(Context context) {
        if (!NetworkUtils.checkNetworkAndHint(context)) {
            return;
        }
        OrderParam param = buildOrderParam();
        if (param == null) {
            UiUtils.showMediumToastRes(R.string.pay_empty);
            return;
        }
        if (!WeChatApi.getApi().isWXAppInstalled()) {
            UiUtils.showMediumToastRes(R.string.pay_wx_only);
            return;
        }
        ApiService.getInstance().unifiedOrder(context, param, new ResultCallback() {

            @Override
            public void onError(Throwable throwable) {
                UiUtils.showMediumToast(getString(R.string.pay_order_error) + throwable);
            }

            @Override
            public void onSuccess(String string) {
                final Type type = new com.google.gson.reflect.TypeToken<Result<String>>() {
                }.getType();
                final Result<String> result = UiUtils.gson.fromJson(string, type);
                if (result == null) {
                    // An unparseable response is reported with code -1 and a null message, using
                    // the same toast format as server errors.
                    showOrderError(-1, null);
                    return;
                }
                if (result.getCode() != 0) {
                    showOrderError(result.getCode(), result.getMsg());
                    return;
                }
                // The product cache is cleared before the WeChat request is sent. The finish
                // receiver is registered only when sendWechatPay does not throw, and a
                // JSONException from it only shows a toast.
                try {
                    ProductManager.getInstance().clearCache(context);
                    WechatPayHelper.sendWechatPay(result.getData());
                    registerFinishReceiver(param);
                } catch (JSONException e) {
                    UiUtils.showMediumToast(getString(R.string.pay_wx_error) + e);
                }
            }

            private void showOrderError(int code, String message) {
                UiUtils.showMediumToast(getString(R.string.pay_order_error) + code + "," + message);
            }
        });
    }

    private OrderParam buildOrderParam() {
        if (selectedOption == null) return null;
        final int priceShow = readPrice();
        // The price is read back from the displayed text rather than recomputed, so the order
        // matches what the user saw. discountMoney is discountPercent of the package price minus
        // that shown amount.
        final int discountMoney = PriceFormatter.discountPercent(selectedOption.price) - priceShow;
        int priceCount = priceShow;
        // For a special invite, the order is sent with a price count of 1 whatever the display
        // shows.
        if (LoginManager.getInstance().isSpecialInvite()) {
            priceCount = 1;
        }
        String coupon = "", invite = "";
        // The selected coupon's code goes into exactly one of the two fields, chosen by isInvite;
        // with no coupon both stay as empty strings.
        if (selectedCoupon != null) {
            if (selectedCoupon.isInvite()) {
                invite = selectedCoupon.getCouponCodeOrInviteCode();
            } else {
                coupon = selectedCoupon.getCouponCodeOrInviteCode();
            }
        }
        OrderParam param = new OrderParam(priceCount, coupon, invite,
                discountMoney, selectedOption.productType, selectedOption.months);
        return param;
    }

    private CouponC couponFor(PackageProduct option) {
        return option == null ? null : findCouponByMonth(option.months);
    }

    /**
     * Returns the first coupon whose month equals the given month; later duplicates with the same
     * month are never reached.
     */
    private CouponC findCouponByMonth(int month) {
        if (coupons == null) return null;
        for (CouponC item : coupons) {
            if (item.month == month) {
                return item;
            }
        }
        return null;
    }

    private boolean refreshPrice(PackageProduct option) {
        return applyOption(option);
    }

    /**
     * With no coupons the price is shown without one. If the first coupon is not an invite, it is
     * applied to every package. If it is an invite, the coupon matching the package's months is
     * used, or none.
     */
    private boolean applyOption(PackageProduct option) {
        boolean success = false;
        if (coupons == null || coupons.isEmpty()) {
            success = updatePriceDisplay(option, null);
        } else {
            final CouponC first = coupons.get(0);
            if (!first.isInvite()) {
                success = updatePriceDisplay(option, coupons.get(0));
            } else {
                final CouponC current = couponFor(option);
                success = updatePriceDisplay(option, current);
            }
        }
        return success;
    }

    private boolean updatePriceDisplay(PackageProduct option, CouponC coupon) {
        final TextView mainPrice = (TextView) findViewById(R.id.pay_main_price);
        final TextView subPrice = (TextView) findViewById(R.id.pay_sub_price);
        final TextView discount = (TextView) findViewById(R.id.pay_discount);
        final TextView couponT = (TextView) findViewById(R.id.coupon_ticket);
        if (mainPrice == null || subPrice == null) return false;
        // The discount text, ticket text and paint flags are reset first, so a strike-through or
        // discount from an earlier selection does not carry over.
        discount.setText("");
        couponT.setText("");
        couponT.getPaint().setFlags(0);
        // A coupon counts only when its money is positive. It reduces the price only when its
        // month equals the package's months.
        final boolean noCoupon = coupon == null || coupon.money <= 0;
        final boolean sameOption = option != null && coupon != null && option.months == coupon.month;
        int priceShow = 0, priceDis = 0;
        if (option == null) {
            if (!noCoupon) {
                priceDis = coupon.money;
                priceShow = 0;
            } else {
                priceShow = 0;
            }
        } else {
            if (noCoupon) {
                priceShow = option.price;
                priceDis = 0;
            } else {
                if (sameOption) {
                    // For example, a price of 3000 with a 500 coupon for the same month count
                    // shows 2500 and a discount of 500. With a different month count, the full
                    // 3000 is shown and the discount is 0.
                    priceShow = option.price - coupon.money;
                    priceDis = coupon.money;
                } else {
                    priceShow = option.price;
                    priceDis = 0;
                }
            }
        }
        final String priceString = PriceFormatter.formatPrice(priceShow);
        final int index = priceString.lastIndexOf(".");
        if (index > -1) {
            // Only the last character after the formatted string's last dot goes into the
            // sub-price view, which keeps the single-digit form that readPrice expects.
            subPrice.setText(String.format(".%s", priceString.charAt(priceString.length() - 1)));
            mainPrice.setText(priceString.substring(0, index));
        } else {
            subPrice.setText("");
            mainPrice.setText(priceString);
        }
        final String discountString = PriceFormatter.formatPrice(priceDis);
        // The discount line is filled only when the formatted string sorts after "0", so a zero
        // discount leaves it blank.
        if (discountString.compareTo("0") > 0) {
            discount.setText(String.format("-%s", discountString));
        }
        // The ticket row shows whenever a positive coupon is present, even when it does not apply
        // to the selected package; it is struck through only when it applies.
        if (noCoupon) {
            ((View) couponT.getParent()).setVisibility(View.GONE);
        } else {
            ((View) couponT.getParent()).setVisibility(View.VISIBLE);
            if (sameOption) {
                couponT.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                couponT.getPaint().setAntiAlias(true);
            }
            couponT.setText(String.format(
                    getString(R.string.coupou_ticket),
                    TimeUtils.formatDuration(coupon.month),
                    PriceFormatter.formatPrice(coupon.money)
            ));
        }
        // Stored on every successful refresh, including as null, so buildOrderParam always sends
        // the coupon shown by the last refresh.
        selectedCoupon = coupon;
        return true;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed, including pay_blur_bg, are reported as -1.
        int id = -1;
        switch (view.getId()) {
            case R.id.vm_question:
                id = 300;
                guide.show();
                break;
            case R.id.agreement_title:
                id = 305;
                startActivity(new Intent(PayActivity.this, AgreementActivity.class));
                break;
            case R.id.contact_me:
                id = 306;
                PayHelper.copyWechatNumber(PayActivity.this);
                break;
            case R.id.coupon_ask:
                id = 303;
                requestCoupon(PayActivity.this, view);
                break;
            case R.id.coupon_use:
                id = 302;
                requestInvite(PayActivity.this, view);
                break;
            case R.id.pay_go:
                id = 310;
                pay(PayActivity.this);
                break;
            case R.id.point_exchange:
                id = 311;
                // The exchange flow's boolean result is ignored; each emission only refreshes the
                // displayed point total.
                PayHelper.createInviteObservable(PayActivity.this, view, couponHelper).subscribe(this::logWarning);
                break;
            case R.id.pay_blur_bg:
                dismissGuideIfShown();
                break;
        }
        UmengEventReporter.reportButtonClick(PayActivity.this, id);
    }

    private void logWarning(Boolean value) {
        updatePoints();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to couponHelper, which delivers dialog results to the listener
        // set by the request methods.
        couponHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    private boolean dismissGuideIfShown() {
        return guide.dismissIfShowing();
    }

    /**
     * When the guide was showing, the back press only closes it. Otherwise the base class handles
     * the back and the coupons are unlocked because the screen is being left.
     */
    @Override
    public void onBackPressed() {
        final boolean isShow = dismissGuideIfShown();
        super.handleBack(isShow);
        if (!isShow) {
            PayHelper.unlockCoupons();
        }
    }

    @Override
    protected boolean onHomeAction() {
        // The same order applies for home: close an open guide and stay, or unlock coupons and
        // finish.
        if (dismissGuideIfShown()) return true;
        PayHelper.unlockCoupons();
        finish();
        return true;
    }

    @Override
    protected boolean onConfirmAction() {
        // Returns false when the press only closed the guide, and true after opening the balance
        // history.
        if (dismissGuideIfShown()) return false;
        startActivity(new Intent(this, BalanceHistoryActivity.class));
        UmengEventReporter.reportButtonClick(this, 301);
        return true;
    }

    /**
     * The same receiver instance is reused, with the latest order attached for the payment report.
     */
    private void registerFinishReceiver(OrderParam param) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver.setOrder(param), filter);
    }

    /**
     * Static so that code outside this activity can signal the end of a payment. The broadcast is
     * local and reaches only receivers registered through LocalBroadcastManager in this process.
     */
    public static void sendPayFinish(Context context, boolean success, String couponId, String tradeId) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action)
                .putExtra(PayActivity.success, success)
                .putExtra(tid, tradeId)
                .putExtra(coupon, couponId)
        );
    }

    @Override
    public int getOptionType() {
        return 1;
    }

    private void unregisterFinishReceiver(Context context) {
        // Any exception is ignored so that onDestroy and onReceive can both call this without
        // checking whether the receiver is still registered.
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(finishReceiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * Inner class so it can set the activity result and update views. It keeps the order it was
     * registered with, for the payment report.
     */
    private class FinishReceiver extends BroadcastReceiver {
        private OrderParam orderParam;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (!action.equals(intent.getAction())) return;
            // Unregisters before looking at the outcome, so a failed payment also stops listening.
            // A later attempt registers again from pay.
            unregisterFinishReceiver(context);
            if (!intent.getBooleanExtra(success, false)) return;
            // The broadcast intent itself becomes the result data, so the caller receives the
            // success flag, trade id and coupon extras.
            PayActivity.this.setResult(RESULT_OK, intent);
            FuiLogger.reportPay(context, "id:" + intent.getStringExtra(tid) + ", " + orderParam);
            final String code = intent.getStringExtra(coupon);
            loadFromSubPath();
            PayHelper.setCardExpiry((CreditCardView) findViewById(R.id.credit_card));
            scheduleGuideCheck();
            // Only a non-empty coupon code from the broadcast is removed from the locked coupons
            // in PrefStore.
            if (TextUtils.isEmpty(code)) return;
            final List<String> coupons = new ArrayList<>();
            coupons.add(code);
            PrefStore.removeLockedCoupons(context, coupons);
        }

        public BroadcastReceiver setOrder(OrderParam param) {
            orderParam = param;
            return this;
        }
    }

    /**
     * After a payment, waits 3 seconds and hides the guide, then waits 3 more seconds to flip the
     * card.
     */
    private void scheduleGuideCheck() {
        postRunnableDelayed(this::showDelayedGuide, 3000);
    }

    /**
     * Each delayed step checks first that the activity is still alive, because it can be finishing
     * by the time the post runs.
     */
    private void showDelayedGuide() {
        if (!UiUtils.isActivityAlive(this)) return;
        guide.hide();
        postRunnableDelayed(this::checkCreditCard, 3000);
    }

    private void checkCreditCard() {
        if (!UiUtils.isActivityAlive(this)) return;
        final CreditCardView creditCardView = (CreditCardView) findViewById(R.id.credit_card);
        if (creditCardView == null) return;
        // Flips the card with a simulated click only when its front is showing, so it ends on the
        // back after the new expiry is set.
        if (!creditCardView.isFrontVisible()) return;
        creditCardView.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The contact_me view must be a DotsTextView. Its animation starts on resume and stops on
        // pause, so it runs only while the screen is in the foreground.
        final DotsTextView dotsTextView = (DotsTextView) findViewById(R.id.contact_me);
        dotsTextView.showAndPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        final DotsTextView dotsTextView = (DotsTextView) findViewById(R.id.contact_me);
        dotsTextView.hideAndStop();
    }
}

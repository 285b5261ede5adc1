/*
 * Static helpers for the pay and invite screens. They read the logged-in user from LoginManager,
 * product data and expiry times from ProductManager, and locked coupon ids from PrefStore, then
 * turn these into UI values such as price items, card fields, avatars and titles. Coupon unlocking
 * sends the stored ids to the server and removes from local storage those it did not report as
 * failed. The invite flow is wrapped in an Observable: subscribing shows a PayDialog and waits for
 * its one-shot result listener. It then exchanges points and pushes the outcome to the subscriber.
 * The class holds no fields.
 */
package com.privetra.fui.pay;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.ui.main.bottom.share.SendCouponResult;
import com.privetra.fui.biz.session.LoginManager;
import com.privetra.fui.wechat.WeChatApi;
import com.privetra.fui.image.ImageLoader;
import com.privetra.fui.image.ImageRequest;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.entity.coupon.CouponUnlockParam;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.net.entity.product.Price;
import com.privetra.fui.net.entity.product.Product;
import com.privetra.fui.net.entity.product.ProductLabels;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.entity.product.SubProduct;
import com.privetra.fui.net.entity.user.UserEntity;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.pay.history.BalanceEntity;
import com.privetra.fui.pay.history.RandomAvatar;
import com.privetra.fui.pay.history.TimeUtils;
import com.privetra.fui.pay.product.PackageProduct;
import com.privetra.fui.pay.widget.NickName;
import com.privetra.fui.pay.widget.creditcard.CreditCardView;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.CircleShapeFilter;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.widget.toast.simple.SimpleToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PayHelper {

    /**
     * Builds a fixed list of BalanceEntity rows, each stamped with the current compact time. Most
     * rows use a random avatar URL and four use the given avatar. The numeric arguments are passed
     * through exactly as written.
     */
    public static List buildBalanceList(String avatar) {
        List list = new ArrayList();
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 6, 6666, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 8888, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 10222, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 3, 3333, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 5, 5555, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 5, 5555, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 8888, 511));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 7777, 511));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), avatar, 1,
                12, 51212, 5));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), avatar, 1,
                6, 6666, 5));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), avatar, 1,
                1, 2222, 133));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), avatar, 1,
                1, 2222, 12));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 8988, 511));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 9888, 511));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 10888, 511));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 8988, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 9888, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 8898, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 9888, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 10000, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 2, 2999, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 9999, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 12, 9999, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 8, 8999, 510));
        list.add(new BalanceEntity(TimeUtils.formatNowCompact(), RandomAvatar.randomAvatarUrl(),
                1, 6, 5999, 510));
        return list;
    }

    /**
     * Maps server error codes to localized messages. Any code not listed, including 0, yields an
     * empty string rather than null, so callers can test the result with isEmpty.
     */
    static String getErrorMessage(Context context, int errorCode) {
        switch (errorCode) {
            case 3010:
                return context.getString(R.string.api_coupon_use_error_null);
            case 3011:
                return context.getString(R.string.api_coupon_use_error_expire);
            case 3012:
                return context.getString(R.string.api_coupon_use_error_status);
            case 3030:
                return context.getString(R.string.api_invite_owner_null);
            case 3031:
                return context.getString(R.string.api_invite_ownwe_expire);
            case 1100:
                return context.getString(R.string.api_coupon_use_error_param);
        }
        return "";
    }

    /**
     * Returns null when nobody is logged in, so callers must treat a missing invite code
     * differently from an empty one.
     */
    static String getInviteCode() {
        final UserEntity user = LoginManager.getInstance().getUser();

        if (user == null) {
            return null;
        }

        return user.inviteCode;
    }

    /**
     * Starts an ACTION_SEND activity with plain text built from the invite_content template. Its
     * four placeholders are filled in order with the app name, the share_app_sum text, the invite
     * code and the download link. Any failure, such as no activity able to handle ACTION_SEND,
     * goes to the error reporter instead of being thrown.
     */
    public static void shareInvite(final Context context, String inviteCode) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");

            final String appName = context.getString(R.string.app_name);
            final String subject = String.format(context.getString(R.string.invite_title_pre), appName);
            share.putExtra(Intent.EXTRA_SUBJECT, subject);

            final String days = context.getString(R.string.share_app_sum);
            final String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui";
            final String content = String.format(context.getString(R.string.invite_content),
                    appName, days, inviteCode, url);
            share.putExtra(Intent.EXTRA_TEXT, content);

            context.startActivity(share);
        } catch (Exception err) {
            UmengEventReporter.reportError(context, String.valueOf(err));
        }
    }

    /**
     * Sends the locally stored locked coupon ids to the server and removes from storage the ones
     * it accepted. It does nothing when offline or when no non-empty ids remain. The list is
     * filtered in place before the emptiness check.
     */
    public static void unlockCoupons() {
        final Context context = BaseApplication.getInstance();

        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        final List coupons = PrefStore.getLockedCoupons(context);

        removeEmptyStrings(coupons);

        if (coupons == null || coupons.isEmpty()) {
            return;
        }

        CouponUnlockParam param = new CouponUnlockParam(coupons);

        ApiService.getInstance()
                .unlockCoupon(context, param, new ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // The response is parsed as a Result whose data list is read as the ids
                        // that could not be unlocked.
                        Type type = new TypeToken<Result<List<String>>>() {
                        }.getType();
                        Result<List<String>> result = JsonUtils.fromJson(data, type);

                        if (result == null) {
                            UmengEventReporter.reportApiEmpty(context, data);
                            return;
                        }

                        // With code 0, every sent id is cleared from storage. Otherwise the failed
                        // ids are subtracted first and only the rest are cleared. For example,
                        // sending a, b, c with b failed removes a and c and keeps b for the next
                        // call.
                        if (result.getCode() == 0) {
                            PrefStore.removeLockedCoupons(context, coupons);
                        } else {
                            // A non-zero code with no data is reported and nothing is removed, so
                            // all ids stay locked for a later attempt.
                            if (result.getData() == null) {
                                UmengEventReporter.reportApiEmpty(context, data);
                                return;
                            }

                            List<String> failed = result.getData();
                            coupons.removeAll(failed);
                            PrefStore.removeLockedCoupons(context, coupons);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("AppFui", e, "");
                    }
                });
    }

    /**
     * Rewrites the list in place, dropping null and empty entries. The caller keeps using the same
     * list object for the request and for the later removals from storage.
     */
    private static void removeEmptyStrings(List<String> coupons) {
        if (AppUtils.isListEmpty(coupons)) {
            return;
        }

        List<String> list = new ArrayList<>();
        for (String str : coupons) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            list.add(str);
        }

        coupons.clear();
        coupons.addAll(list);
    }

    /**
     * A null action bar is ignored, so screens without one can call this unconditionally.
     */
    public static void setActionBarColor(androidx.appcompat.app.ActionBar actionBar, int color) {
        if (actionBar == null) {
            return;
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    public static void applyTitleBarColor(Context context, androidx.appcompat.app.ActionBar actionBar) {
        int color = context.getResources().getColor(R.color.title_bar);
        PayHelper.setActionBarColor(actionBar, color);
    }

    /**
     * Every view passed must be non-null, because each one has its listener set without a check.
     */
    static void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Returns the first product whose type matches. Returns null for an empty list or when nothing
     * matches.
     */
    static Product findProductByType(List<Product> products, int type) {
        if (AppUtils.isListEmpty(products)) {
            return null;
        }

        for (Product product : products) {
            if (product.type != type) {
                continue;
            }
            return product;
        }

        return null;
    }


    /**
     * Subscription items are built from the product of type 1.
     */
    static List<PackageProduct> buildSubscriptionItems(List<Product> products) {
        return buildItems(products, 1);
    }

    /**
     * Returns null for an empty list. Otherwise the product of the requested type is priced
     * against the whole list.
     */
    private static List<PackageProduct> buildItems(List<Product> products, int type) {
        if (AppUtils.isListEmpty(products)) {
            return null;
        }

        final Product productVip = findProductByType(products, type);

        return buildPriceItems(products, type, productVip);
    }

    /**
     * Produces one PackageProduct per sub-product whose price has a month accepted by
     * ProductLabels.isValidMonth. Null subs, missing prices and rejected months are skipped. Each
     * item's index is its position in the result, so indices run 0, 1, 2 and so on with no gaps
     * even when entries are skipped. Returns null, not an empty list, when the product or its sub
     * list is missing.
     */
    static List<PackageProduct> buildPriceItems(List<Product> products, int type, Product product) {
        if (product == null || product.sub == null) {
            return null;
        }
        List<PackageProduct> packageProductList = new ArrayList<>();
        for (SubProduct sub : product.sub) {
            if (sub == null) {
                continue;
            }

            final Price price = sub.price;
            if (price == null) {
                continue;
            }

            final int month = price.getMonth();

            if (!ProductLabels.isValidMonth(month)) {
                continue;
            }

            // Monthly value of the same duration summed over the other products
            final int orignalValue = sumOtherProductValue(products, month) / month;

            // For a 6-month price, suppose the products other than type 1 have 6-month values 3000
            // and 1800. Then orignalValue is 4800 / 6 = 800, truncated by integer division, and is
            // stored beside the actual price value.
            PackageProduct pp = new PackageProduct(packageProductList.size(),
                    month, price.getValue(), orignalValue, type);
            packageProductList.add(pp);
        }
        return packageProductList;
    }

    /**
     * Adds, for each product whose type is not 1, the value of its first price with the given
     * month; a product without one adds 0. The exclusion is fixed to type 1 whatever type the
     * items are being built for.
     */
    private static int sumOtherProductValue(List<Product> products, int month) {
        int price = 0;
        for (Product product : products) {
            if (product.type == 1) {
                continue;
            }
            price += findPriceValue(product.sub, month);
        }
        return price;
    }

    /**
     * Returns the value of the first sub-product price with the given month. Returns 0 when the
     * list is null or no price matches.
     */
    private static int findPriceValue(List<SubProduct> sub, int month) {
        if (sub == null) {
            return 0;
        }
        for (SubProduct product : sub) {
            final Price price = product.price;
            if (price == null || price.getMonth() != month) {
                continue;
            }
            return price.getValue();
        }
        return 0;
    }

    /**
     * Null when nobody is logged in.
     */
    public static String getAvatar() {
        final UserEntity user = LoginManager.getInstance().getUser();

        if (user == null) {
            return null;
        }

        return user.avatar;
    }

    /**
     * Shows ic_launcher while loading and ic_launcher_f on error. When circle is set, the
     * CircleShapeFilter transform is added before the request is bound to the view.
     */
    private static void loadAvatar(ImageView imageView, boolean circle, String imageUrl) {
        ImageRequest request = ImageLoader
                .with(imageView.getContext())
                .load(imageUrl)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher_f);

        if (circle) {
            request.transform(new CircleShapeFilter());
        }

        request.into(imageView);
    }

    /**
     * A null url falls back to the logged-in user's avatar. This variant does not crop to a
     * circle.
     */
    public static void loadAvatar(ImageView imageView, String url) {
        loadAvatar(imageView, false, url == null ? getAvatar() : url);
    }

    /**
     * Loads the logged-in user's avatar cropped to a circle.
     */
    public static void loadAvatar(ImageView imageView) {
        loadAvatar(imageView, true, getAvatar());
    }

    public static void loadRoundAvatar(ImageView imageView, String url) {
        loadAvatar(imageView, true, url);
    }

    /**
     * The contact value is copied to the clipboard first. The in-app toast appears only when
     * WeChat is installed and openWXApp returns true. A false return or any exception leaves
     * success false, so the copied-message toast is shown instead, with 5000 as its duration.
     */
    public static void copyWechatNumber(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = context.getString(R.string.setting_contact_wechat_value);
        cm.setText(text);

        boolean success = false;

        if (WeChatApi.isAppInstalled()) {
            try {
                if (WeChatApi.getApi().openWXApp()) {
                    SimpleToast.showToast(context, R.string.copy_wechat_in_wechat);
                    success = true;
                }
            } catch (Exception ignore) {
            }
        }

        if (!success) {
            text = context.getString(R.string.setting_contact_wechat_message_copied);
            UiUtils.showToastMessage(context, text, 5000);
        }
    }

    // Builds a 16-digit string from the hash of str, prefixed by the seed hash or zero padding
    public static String hashToSixteenDigits(String str) {
        // Null and empty input are mapped to the fixed strings "null" and "NULL", so both still
        // produce a hash.
        str = str == null ? "null" : str;
        str = "".equals(str) ? "NULL" : str;

        long hash = Math.abs("Fui".hashCode());

        long strHashValue = Math.abs(str.hashCode());

        String hashStr = String.valueOf(hash);
        String strHashStr = String.valueOf(strHashValue);
        System.out.println(hashStr);
        System.out.println(strHashStr);

        // When the input hash has 16 or more digits, only its last 16 are kept.
        if (strHashStr.length() >= 16) {
            return strHashStr.substring(strHashStr.length() - 16, strHashStr.length());
        } else {
            int totalLen = 16;
            // len is the number of places left to fill in front of the input hash digits. For
            // example, a 10-digit hash leaves 6 places.
            int len = totalLen - strHashStr.length();

            // If the seed digits fit in those places, zeros follow them to fill the gap; with 6
            // free places, a 4-digit seed gets 2 zeros after it. Otherwise the seed is cut to its
            // first len digits.
            if (hashStr.length() <= len) {
                StringBuilder sb = new StringBuilder(hashStr);
                for (int i = 0; i < len - hashStr.length(); i++) {
                    sb.append("0");
                }
                sb.append(strHashStr);
                return sb.toString();
            } else {
                return hashStr.substring(0, len) + strHashStr;
            }
        }
    }

    /**
     * Fills the card with the user's nickname, a 16-digit number derived from the invite code, and
     * the expiry date. It does nothing for a null view or when nobody is logged in.
     */
    public static void fillCardInfo(CreditCardView cardView) {
        if (cardView == null) {
            return;
        }

        final UserEntity user = LoginManager.getInstance().getUser();
        if (user == null) {
            return;
        }

        cardView.setCardHolderName(user.nickName);
        cardView.setCardNumber(hashToSixteenDigits(user.inviteCode));
        setCardExpiry(cardView);
    }

    public static void setCardExpiry(CreditCardView cardView) {
        if (cardView == null) {
            return;
        }

        // The type-1 expiry is preferred. If it has passed, the type-2 expiry is used instead; if
        // that has also passed, the current time is shown, so the displayed date is never earlier
        // than now.
        long time = ProductManager.getInstance().getExpireType1();
        long timeNow = System.currentTimeMillis();

        if (time < timeNow) {
            time = ProductManager.getInstance().getExpireType2();
        }

        if (time < timeNow) {
            time = timeNow;
        }

        final String expiry = TimeUtils.formatMonthDayYear(time);
        cardView.setCardExpiryForce(expiry);
        cardView.updateVipType();
    }

    public static void resetNickName(NickName nickName) {
        if (nickName == null) {
            return;
        }

        nickName.reset();
    }

    /**
     * Looks up the SendCouponResult field name for the numeric result and reports it as the
     * invite_result event value.
     */
    public static void showInviteResult(int sendVal) {
        final Context context = BaseApplication.getInstance();
        final String result = UiUtils.getFieldNameByValue(sendVal, SendCouponResult.class);
        UmengEventReporter.reportEventValue(context, "invite_result", result);
    }

    /**
     * Nothing happens until subscription. Each subscribe shows the dialog with request code 7002
     * and installs a result listener bound to that subscriber's emitter.
     */
    public static Observable<Boolean> createInviteObservable(final Context context, final PayDialog payDialog) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> performInvite(payDialog, context, emitter));
    }

    private static void performInvite(final PayDialog payDialog, final Context context, ObservableEmitter emitter) {
        payDialog.show(context, 7002);
        requestInvite(context, payDialog, emitter);
    }

    /**
     * Works like the Context variant but shows the dialog with a transition from shareSub.
     */
    public static Observable<Boolean> createInviteObservable(final androidx.appcompat.app.AppCompatActivity activity, final View shareSub, final PayDialog payDialog) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> performInviteWithView(payDialog, activity, shareSub, emitter));
    }

    private static void performInviteWithView(final PayDialog payDialog, final androidx.appcompat.app.AppCompatActivity activity, final View shareSub, ObservableEmitter emitter) {
        payDialog.showWithTransition(activity, shareSub, 7002);
        requestInvite(activity, payDialog, emitter);
    }

    /**
     * The listener replaces any earlier one on the dialog, so only the latest subscriber receives
     * the result.
     */
    private static void requestInvite(final Context context, final PayDialog payDialog, final ObservableEmitter<Boolean> emitter) {
        payDialog.setResultListener((result, msg, errorInfo) -> handleInviteResponse(payDialog, context, emitter, result, msg, errorInfo));
    }

    /**
     * Clearing the listener first makes it fire at most once per subscription. Only a successful
     * result for request 7002 with non-empty errorInfo goes further. errorInfo must start with an
     * integer user id followed by an underscore, so "42_x" gives 42; otherwise substring or
     * parseInt throws.
     */
    private static void handleInviteResponse(final PayDialog payDialog, final Context context, final ObservableEmitter emitter, boolean result, int msg, String errorInfo) {
        payDialog.setResultListener(null);

        if (!result) {
            return;
        }

        if (msg != 7002) {
            return;
        }

        if (TextUtils.isEmpty(errorInfo)) {
            return;
        }

        final int userId = Integer.parseInt(errorInfo.substring(0, errorInfo.indexOf("_")));

        // Each Boolean from the points exchange is forwarded to the subscriber through onNext.
        PointManager.getInstance().exchangePoints(context, userId).subscribe(result1 -> emitResult(emitter, result1));
    }

    private static void emitResult(ObservableEmitter emitter, Boolean result1) {
        emitter.onNext(result1);
    }

    /**
     * Type 1 wins when both types are valid. With neither, the title is an empty string.
     */
    public static String getVipTitle() {
        if (ProductManager.getInstance().hasValidType1()) {
            return BaseApplication.getInstance().getString(R.string.vip_title_d);
        } else if (ProductManager.getInstance().hasValidType2()) {
            return BaseApplication.getInstance().getString(R.string.vip_title_g);
        }
        return "";
    }
}

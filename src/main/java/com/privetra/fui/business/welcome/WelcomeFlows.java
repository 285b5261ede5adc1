/*
 * Static flows behind the welcome buttons. Each check asks ProductManager about a product id; on
 * Integer.MIN_VALUE it fetches product data and retries, and otherwise it calls back, runs a trial
 * check or opens the pay dialog. open and openSecondary pass callbacks that delay the stamp editor
 * or crop picker by the start delay when the result is true. Other helpers route picked images to
 * crop or MainActivity and start activities whose results return to the caller's onActivityResult
 * under fixed request codes.
 */
package com.privetra.fui.business.welcome;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import rx.core.EmitterAction;
import rx.core.RxEmitter;
import rx.core.RxObservable;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.base.BaseActivity;
import com.privetra.fui.bz.crop.CropHelper;
import com.privetra.fui.editor.main.HintAndMenuHelper;
import com.privetra.fui.editor.main.MainActivity;
import com.privetra.fui.bz.pickers.imagepicker.model.PickedImage;
import com.privetra.fui.net.dialog.DialogViews;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.ui.TrialChecker;
import com.privetra.fui.net.ui.TrialResult;
import com.privetra.fui.pay.PayActivity;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WelcomeFlows {

    /**
     * Does nothing if feature 131 is blocked; otherwise it checks product 51 and opens the stamp
     * editor from the callback.
     */
    public static void open(BaseActivity activity) {

        if (PrefStore.isFeatureBlocked(activity, 131)) return;

        start(activity, 51, (b, s) -> runStampAfterDelay(activity, b, s));
    }

    /**
     * A true result delays the editor by AnimationConfig's start delay, and false opens it with no
     * delay. The interrupted flag s does not change the outcome.
     */
    private static void runStampAfterDelay(BaseActivity activity, boolean b, boolean s) {
        activity.postRunnableDelayed(() -> openStampEditor(activity), b ? AnimationConfig.getStartDelay() : 0);
    }

    private static void openStampEditor(BaseActivity activity) {
        StampEditActivity.start(activity);
    }

    public static void openSecondary(BaseActivity activity) {

        if (PrefStore.isFeatureBlocked(activity, 131)) return;

        // Storage permission is requested first. onCropChecked ignores the granted flag and checks
        // product 50.
        PermissionUtils.requestReadStorage(activity).subscribe(o -> onCropChecked(activity, o));
    }

    private static void onCropChecked(BaseActivity activity, Boolean o) {
        start(activity, 50, (b, s) -> runCropAfterDelay(activity, b, s));
    }

    private static void runCropAfterDelay(BaseActivity activity, boolean b, boolean s) {
        activity.postRunnableDelayed(() -> openCropPicker(activity), b ? AnimationConfig.getStartDelay() : 0);
    }

    private static void openCropPicker(BaseActivity activity) {
        // Request code 5110 brings the picked image back to the caller's onActivityResult.
        CropHelper.startPicker(activity, CropHelper.createPickIntent()
                        .putExtra("pick_mode_key", 2)
                        .putExtra("pick_type_key", 9)
                , 5110);
    }

    public static void reselect(AppCompatActivity activity) {
        CropHelper.openFramesPicker(activity);
    }

    public static void start(AppCompatActivity activity, int product, CheckCallback cb) {
        // Starts with two retries, so the check can run with triesLeft 2, 1 and 0 before -1 stops
        // it.
        checkProductWithRetries(activity, product, 2, cb);
    }

    public interface CheckCallback {
        void onChecked(boolean result, boolean interrupted);
    }

    /**
     * 检查商品的购买状态；结果为 Integer.MIN_VALUE 时拉取商品信息后重试，最多 triesLeft 次
     */
    private static void checkProductWithRetries(AppCompatActivity activity, int product, int triesLeft, CheckCallback cb) {
        // A negative count or a null callback returns silently, leaving the caller with no
        // callback.
        if (triesLeft < 0 || cb == null) return;

        // Held in an AtomicInteger so the immediate retry and the fetch completion lambda share
        // and decrement one count.
        AtomicInteger left = new AtomicInteger(triesLeft);
        Logger.debug("AppTrace", "t:" + product);
        // The cancel action reports onChecked(false, true). Integer.MAX_VALUE reports false
        // without interruption. A value of 0 or more marks the product and runs the trial check,
        // and other negative values produce no callback.
        int pay = ProductManager.getInstance().checkPurchaseWithCancel(activity, product, PayDialog.getInstance(), () -> notifyInterrupted(cb));
        // Example from triesLeft 2: when fetchProducts reports it is fetching, the immediate retry
        // gets 1. When the completion callback runs, it decrements the shared count again and
        // retries with 0. If fetching is false, only the completion callback can retry.
        if (pay == Integer.MIN_VALUE) {
            boolean fetching = ProductManager.getInstance()
                    .fetchProducts(activity, false, () -> retryCheckProduct(activity, product, left, cb));
            if (fetching) {
                checkProductWithRetries(activity, product, left.decrementAndGet(), cb);
            }
        } else if (pay == Integer.MAX_VALUE) {
            cb.onChecked(false, false);
        } else if (pay >= 0) {
            DialogViews.writeSavingMarker(activity, product);
            TrialChecker.checkTrial(activity, pay).subscribe(r -> onTrialChecked(cb, r));
        }
    }

    private static void notifyInterrupted(CheckCallback cb) {
        cb.onChecked(false, true);
    }

    private static void retryCheckProduct(AppCompatActivity activity, int product, AtomicInteger left, CheckCallback cb) {
        checkProductWithRetries(activity, product, left.decrementAndGet(), cb);
    }

    private static void onTrialChecked(CheckCallback cb, TrialResult r) {
        // An inactive trial produces no callback; otherwise the hint flag becomes the check
        // result.
        if (!r.active) return;
        cb.onChecked(r.hintNeeded, false);
    }

    public static void openMainForResult(Activity activity, Intent data) {
        // work is the same Intent object as data, so the caller's intent is retargeted to
        // MainActivity. Request code 200 is the one WelcomeActivity treats as the fireworks
        // result.
        Intent work = data;
        work.setClass(activity, MainActivity.class);
        activity.startActivityForResult(work, 200);
    }

    public static boolean isProductPurchased() {
        return ProductManager.getInstance().canUseDefault();
    }

    public static RxObservable<Boolean> requestBatchAccess(AppCompatActivity activity, View triggerView) {
        // Starts with two retries, as start does.
        return requestBatchAccessWithRetries(activity, triggerView, 2);
    }

    private static RxObservable<Boolean> requestBatchAccessWithRetries(AppCompatActivity activity, View triggerView, int triesLeft) {
        return RxObservable.create((EmitterAction<Boolean>) e -> {

            // A negative count emits nothing.
            if (triesLeft < 0) return;
            AtomicInteger left = new AtomicInteger(triesLeft);

            // Uses the same status codes as the product check. A value of 0 or more is passed to
            // requestPayment as its triesLeft, so only a value above 0 emits the dialog's result.
            int pay = checkBatchPurchase(activity);
            if (pay == Integer.MIN_VALUE) {
                boolean fetching = ProductManager.getInstance()
                        .fetchProducts(activity, false, () -> retryBatchAccess(activity, triggerView, left));
                if (fetching) {
                    requestBatchAccessWithRetries(activity, triggerView, left.decrementAndGet());
                }
            } else if (pay == Integer.MAX_VALUE) {
                // MAX_VALUE emits true here, unlike start, where MAX_VALUE means false.
                e.onNext(true);
            } else if (pay >= 0) {
                requestPayment(activity, triggerView, pay).subscribe(o -> emitResult(e, o));
            }
        });
    }

    private static void retryBatchAccess(AppCompatActivity activity, View triggerView, AtomicInteger left) {
        requestBatchAccessWithRetries(activity, triggerView, left.decrementAndGet()).subscribeSilently();
    }

    private static void emitResult(RxEmitter e, Boolean o) {
        e.onNext(o);
    }

    /**
     * Opens the pay dialog activity with request code 9999 and listens for one result. onPayResult
     * clears the listener first, so a later result from the shared dialog does not reach this
     * emitter.
     */
    public static RxObservable<Boolean> requestPayment(AppCompatActivity activity, View triggerView, int triesLeft) {
        return RxObservable.create((EmitterAction<Boolean>) e -> {
            PayDialog payDialog = PayDialog.getInstance();
            payDialog.startDialogActivity(activity, triggerView, 9999);
            payDialog.setResultListener((success, resultCode, accountShort) -> onPayResult(payDialog, triesLeft, e, activity, success, resultCode, accountShort));
        });
    }

    private static void onPayResult(PayDialog payDialog, int triesLeft, RxEmitter e, AppCompatActivity activity, boolean success, int resultCode, String accountShort) {
        payDialog.setResultListener(null);
        // With tries left, the result is emitted and a success writes the saving marker for id
        // 1000. With none, a success opens PayActivity and finishes the caller, and a failure
        // emits nothing.
        if (triesLeft > 0) {
            e.onNext(success);
            if (success) {
                DialogViews.writeSavingMarker(activity, 1000L);
            }
        } else {
            if (success) {
                PayActivity.start(activity);
                activity.finish();
            }
        }
    }

    public static int getFreeCount() {
        Activity resume = BaseApplication.getInstance().getCurrentActivity();
        // A null or non-AppCompat current activity fails the instanceof test and yields 0.
        if (!(resume instanceof AppCompatActivity)) return 0;
        return checkBatchPurchase((AppCompatActivity) resume);
    }

    public static int checkBatchPurchase(AppCompatActivity activity) {
        // Uses product id 1000, the same id onPayResult writes as the saving marker after a
        // successful payment.
        return ProductManager.getInstance().checkPurchase(activity, 1000, PayDialog.getInstance());
    }

    /**
     * 单张图片直接进入裁剪，多张图片进入主界面后执行 lastBatchChooseTask
     */
    public static void handlePickResult(AppCompatActivity activity, Intent data, Runnable lastBatchChooseTask) {
        ArrayList<PickedImage> imageList = HintAndMenuHelper.getBatchImages(data);
        // Null or empty lists return before lastBatchChooseTask runs.
        if (imageList == null || imageList.isEmpty()) return;

        if (imageList.size() == 1) {
            // Exactly one image goes to crop with request code 5000. More images open MainActivity
            // for request 200 and then run the task, which WelcomeActivity uses to register its
            // receiver.
            CropHelper.startWithImages(activity, imageList, 5000);
        } else {
            openMainForResult(activity, data);
            lastBatchChooseTask.run();
        }
    }

}

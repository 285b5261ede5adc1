/*
 * Shows trial, like and version prompts and reports trial outcomes as an Observable of
 * TrialResult. When UiUtils.isEnabled is true, the trial emits an active result with a toast, and
 * likes pass without a prompt. Otherwise, a trial with four or more days left asks through
 * PayDialog and emits an inactive result once answered; with fewer days it emits an active result,
 * and a toast appears for non-negative counts. checkVersion shows a deprecation dialog whose
 * answer ends the process.
 */
package com.privetra.fui.net.ui;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class TrialChecker {
    public static Observable<TrialResult> checkTrial(Activity activity, int leftDay) {
        // Evaluated lazily, once for each subscriber.
        return Observable.create((ObservableOnSubscribe<TrialResult>) emitter -> emitTrialResult(activity, leftDay, emitter));
    }

    private static void emitTrialResult(Activity activity, int leftDay, ObservableEmitter emitter) {
        if (UiUtils.isEnabled()) {
            emitter.onNext(new TrialResult(true, true));
            String hint = activity.getString(R.string.trial_left_time_hint);
            hint = String.format(hint, leftDay);
            UiUtils.showDefaultToastIn(activity, hint);
            return;
        }
        // For example, leftDay 5 shows the rating prompt, leftDay 2 emits (true, true) plus a
        // toast, and leftDay -1 emits (true, false) with no toast.
        if (leftDay >= 4) {
            PayDialog.showConfirmRes(R.string.rank_for_trial, R.string.pray_accept)
                    .subscribe(b -> onTrialAccepted(activity, emitter, b));
        } else {
            boolean hintNeeded = leftDay >= 0;
            emitter.onNext(new TrialResult(true, hintNeeded));
            if (hintNeeded) {
                String hint = activity.getString(R.string.trial_left_time_hint);
                hint = String.format(hint, leftDay);
                UiUtils.showDefaultToastIn(activity, hint);
            }
        }
    }

    /**
     * Either answer yields an inactive result; a positive answer also opens the market page first.
     */
    private static void onTrialAccepted(Activity activity, ObservableEmitter emitter, Boolean b) {
        if (b) {
            UiUtils.openMarketPage(activity);
        }
        emitter.onNext(new TrialResult(false, false));
    }

    public static void checkLikeAllowed(Activity activity) {
        if (UiUtils.isEnabled()) {
            return;
        }
        // When PrefStore.incrementLikeCount returns false, the prompt is skipped.
        if (!PrefStore.incrementLikeCount(activity)) {
            return;
        }
        PayDialog.showConfirmRes(R.string.rank_for_like, R.string.pray_accept)
                .subscribe(b -> onLikeAccepted(activity, b));
    }

    private static void onLikeAccepted(Activity activity, Boolean b) {
        if (b) {
            UiUtils.openMarketPage(activity);
        }
    }

    public static void checkVersion() {
        // Skips the dialog when the current activity is not alive.
        if (!UiUtils.isActivityAlive(BaseApplication.getInstance().getCurrentActivity())) {
            return;
        }

        PayDialog.showConfirm(R.string.version_deprecated)
                .subscribe(TrialChecker::exitOnDeprecated);
    }

    /**
     * Ends the process whatever the answer.
     */
    private static void exitOnDeprecated(Boolean b) {
        System.exit(0);
    }
}

package com.privetra.fui.net.ui;

import android.app.Activity;

import b.a.c_2;
import b.a.d_2;
import b.a.e_2;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.dialog.PayDialog;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class TrialChecker {
    public static c_2<TrialResult> checkTrial(Activity activity, int leftDay) {
        return c_2.a((e_2<TrialResult>) emitter -> emitTrialResult(activity, leftDay, emitter));
    }

    /**
     * With leftDay at 4 or more, result waits for the dialog; from 0 to 3 it is active with a
     * hint; below 0 it is active with no hint.
     */
    private static void emitTrialResult(Activity activity, int leftDay, d_2 emitter) {
        if (UiUtils.isEnabled()) {
            // Emitted before the toast, so subscribers react even if building the toast fails.
            emitter.a(new TrialResult(true, true));
            String hint = activity.getString(R.string.trial_left_time_hint);
            hint = String.format(hint, leftDay);
            UiUtils.showDefaultToastIn(activity, hint);
            return;
        }
        if (leftDay >= 4) {
            PayDialog.showConfirmRes(R.string.rank_for_trial, R.string.pray_accept)
                    .c(b -> onTrialAccepted(activity, emitter, b));
        } else {
            boolean hintNeeded = leftDay >= 0;
            emitter.a(new TrialResult(true, hintNeeded));
            if (hintNeeded) {
                String hint = activity.getString(R.string.trial_left_time_hint);
                hint = String.format(hint, leftDay);
                UiUtils.showDefaultToastIn(activity, hint);
            }
        }
    }

    private static void onTrialAccepted(Activity activity, d_2 emitter, Boolean b) {
        if (b) {
            UiUtils.openMarketPage(activity);
        }
        // Reports inactive whichever button was pressed.
        emitter.a(new TrialResult(false, false));
    }

    public static void checkLikeAllowed(Activity activity) {
        if (UiUtils.isEnabled()) {
            return;
        }
        // A false result means the limit was not reached, so no prompt is shown.
        if (!PrefStore.incrementLikeCount(activity)) {
            return;
        }
        PayDialog.showConfirmRes(R.string.rank_for_like, R.string.pray_accept)
                .c(b -> onLikeAccepted(activity, b));
    }

    private static void onLikeAccepted(Activity activity, Boolean b) {
        if (b) {
            UiUtils.openMarketPage(activity);
        }
    }

    public static void checkVersion() {
        if (!UiUtils.isActivityAlive(BaseApplication.getInstance().getCurrentActivity())) {
            return;
        }

        PayDialog.showConfirm(R.string.version_deprecated)
                .c(TrialChecker::exitOnDeprecated);
    }

    /**
     * Exits whatever the choice was; the Boolean is ignored.
     */
    private static void exitOnDeprecated(Boolean b) {
        System.exit(0);
    }
}

package com.privetra.fui.utils.loglib.compare;

import android.content.Context;
import android.content.SharedPreferences;

import com.privetra.fui.BaseApplication;

/**
 * Counts how often each one-off hint or action has been used, in preferences; each key allows
 * a fixed number of uses.
 */
public class UsageCounter {

    public enum UsageKey {
        CropBtnText(5),
        FrameBubbleHint(1),
        ResetTrial(1),
        SocialNavigationText(5),
        StampSignatureHint(1),
        StatusImageApplyHint(1),
        StatusPinchHint(1),
        StatusTimeFresh(10),
        WelcomeBtnText(3);

        final int limit;

        UsageKey(int limit) {
            this.limit = limit;
        }
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("usage_counter", Context.MODE_PRIVATE);
    }

    private static int used(UsageKey key) {
        return prefs().getInt(key.name(), 0);
    }

    public static boolean hasRemaining(UsageKey key) {
        return used(key) < key.limit;
    }

    public static boolean isEnabled(UsageKey key) {
        return hasRemaining(key);
    }

    /** Takes one use if any is left; the count is written in the background. */
    public static boolean tryConsume(UsageKey key) {
        if (!hasRemaining(key)) return false;
        prefs().edit().putInt(key.name(), used(key) + 1).apply();
        return true;
    }

    /** Takes one use if any is left; the count is written before returning. */
    public static boolean tryConsumeNow(UsageKey key) {
        if (!hasRemaining(key)) return false;
        prefs().edit().putInt(key.name(), used(key) + 1).commit();
        return true;
    }
}

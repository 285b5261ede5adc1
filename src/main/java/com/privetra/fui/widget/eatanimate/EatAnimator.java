package com.privetra.fui.widget.eatanimate;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.fui.utils.UiUtils;

/**
 * The "rank us" effect: the screen content shrinks into its centre as if eaten, then the app's
 * market page opens. reset() brings the content back, for when the user returns.
 */
public class EatAnimator {
    private View content;

    public void start(AppCompatActivity activity) {
        reset();
        content = activity.findViewById(android.R.id.content);
        content.animate().scaleX(0).scaleY(0).setDuration(400)
                .withEndAction(() -> UiUtils.openMarketPage(activity)).start();
    }

    public void reset() {
        if (content == null) {
            return;
        }
        content.animate().cancel();
        content.setScaleX(1);
        content.setScaleY(1);
        content = null;
    }
}

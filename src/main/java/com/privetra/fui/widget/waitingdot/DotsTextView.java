package com.privetra.fui.widget.waitingdot;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text followed by one to three dots that come and go while it plays.
 */
public class DotsTextView extends AppCompatTextView {
    private CharSequence baseText;
    private int dots;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            dots = dots % 3 + 1;
            setText(baseText + "...".substring(0, dots));
            postDelayed(this, 400);
        }
    };

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAndPlay() {
        if (baseText == null) {
            baseText = getText();
        }
        removeCallbacks(tick);
        post(tick);
    }

    public void hideAndStop() {
        removeCallbacks(tick);
        if (baseText != null) {
            setText(baseText);
            baseText = null;
        }
    }
}

package com.privetra.fui.widget.waitingdot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text followed by one to three dots that come and go while it plays.
 */
public class DotsTextView extends AppCompatTextView {

    private CharSequence base;
    private int dots;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            dots = dots % 3 + 1;
            StringBuilder text = new StringBuilder(base);
            for (int i = 0; i < dots; i++) text.append('.');
            setText(text);
            postDelayed(this, 400);
        }
    };

    public DotsTextView(Context context) {
        this(context, null);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAndPlay() {
        if (base == null) base = getText();
        setVisibility(View.VISIBLE);
        removeCallbacks(tick);
        post(tick);
    }

    public void hideAndStop() {
        removeCallbacks(tick);
        if (base != null) setText(base);
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}

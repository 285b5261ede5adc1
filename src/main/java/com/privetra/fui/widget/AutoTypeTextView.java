package com.privetra.fui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a text one character at a time, then runs the callback once the whole text is shown.
 */
public class AutoTypeTextView extends AppCompatTextView {
    private static final int TYPE_DELAY = 150;
    private CharSequence target = "";
    private int typed;
    private Runnable callback;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            setText(target.subSequence(0, ++typed));
            if (typed < target.length()) {
                postDelayed(this, TYPE_DELAY);
            } else if (callback != null) {
                callback.run();
            }
        }
    };

    public AutoTypeTextView(Context context) {
        super(context);
    }

    public AutoTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void typeText(CharSequence text) {
        removeCallbacks(typeNext);
        target = text == null ? "" : text;
        typed = 0;
        setText("");
        if (target.length() > 0) postDelayed(typeNext, TYPE_DELAY);
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(typeNext);
    }
}

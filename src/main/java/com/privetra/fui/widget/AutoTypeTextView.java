package com.privetra.fui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that types its text one character at a time and then runs its callback.
 */
public class AutoTypeTextView extends AppCompatTextView {

    private static final int CHAR_DELAY = 120;

    private CharSequence target = "";
    private int typed;
    private Runnable callback;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            typed++;
            setText(target.subSequence(0, typed));
            if (typed < target.length()) {
                postDelayed(this, CHAR_DELAY);
            } else if (callback != null) {
                callback.run();
            }
        }
    };

    public AutoTypeTextView(Context context) {
        this(context, null);
    }

    public AutoTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once the whole text is shown.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Clears the view and types the text anew.
     */
    public void typeText(CharSequence text) {
        removeCallbacks(typeNext);
        target = text == null ? "" : text;
        typed = 0;
        setText("");
        if (target.length() > 0) {
            postDelayed(typeNext, CHAR_DELAY);
        } else if (callback != null) {
            callback.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(typeNext);
        super.onDetachedFromWindow();
    }
}

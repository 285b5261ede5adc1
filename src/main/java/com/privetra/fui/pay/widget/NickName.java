package com.privetra.fui.pay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The user name on the settings screen; reset() plays its short pop again after the name or the
 * login state changed.
 */
public class NickName extends AppCompatTextView {

    public NickName(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        animate().cancel();
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().scaleX(1).scaleY(1).setDuration(300).start();
    }
}

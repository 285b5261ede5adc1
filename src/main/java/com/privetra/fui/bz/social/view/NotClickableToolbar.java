/*
 * Toolbar whose own onTouchEvent always returns false, so touches that reach the toolbar itself
 * are not consumed and are left for its parent, while child views still receive events through
 * normal dispatch.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

public class NotClickableToolbar extends Toolbar {
    public NotClickableToolbar(Context context) {
        super(context);
    }

    public NotClickableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotClickableToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}

/*
 * ViewPager whose touch handling can be switched off: after disableSwipe both touch methods return
 * false before reaching the pager, so dragging no longer changes pages. Nothing here turns swiping
 * back on.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixableViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public FixableViewPager(Context context) {
        super(context);
    }

    public FixableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the pager never sees the event while swiping is off.
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }
}

/*
 * A SwipeRefreshLayout that stops intercepting a gesture once the finger moves sideways beyond the
 * touch slop, so horizontally scrolling children keep the touch. Otherwise the parent class
 * decides whether to intercept.
 */
package com.privetra.fui.social.list.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class VSwipeRefreshLayout extends SwipeRefreshLayout {

    public VSwipeRefreshLayout(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        // The slop is density-scaled and read once per view.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float downX;
    private int mTouchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event's X is the reference that each later move is measured against.
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动超过阈值时不拦截，交给子控件处理
                if (Math.abs(ev.getX() - downX) > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}

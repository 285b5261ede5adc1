/*
 * Extends RelativeLayout so that callers can set its layout height to a fixed arc height resource
 * plus a content height. Only the two-argument constructor reads the single dimension from the
 * FreeGrowUpParentRelativeLayout styleable; the other constructors leave attrDimension at -1.
 * setContentHeight edits the view's existing layout params, so it needs the view to have them
 * already, such as after being added to a parent, or getLayoutParams() returns null.
 */
package com.privetra.fui.pickers.framepicker.widge;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privetra.fui.R;

/**
 * RelativeLayout whose height is the arc's maximum height plus the given content height.
 */
public class FreeGrowUpParentRelativeLayout extends RelativeLayout {


    private int attrDimension = -1;
    private int contentHeight = -1;

    private boolean isGrowUp = true;

    public FreeGrowUpParentRelativeLayout(Context context) {
        super(context);
    }

    public FreeGrowUpParentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FreeGrowUpParentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FreeGrowUpParentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FreeGrowUpParentRelativeLayout);
        // Index 0 is the first attribute in the styleable; -1 is kept when the attribute is absent
        // from the XML.
        attrDimension = a.getDimensionPixelOffset(0, -1);
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setIsGrowUp(boolean isGrowUp) {
        this.isGrowUp = isGrowUp;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = -1;
        // Example: if arc_max_height resolves to 100 px and contentHeight is 300, the height
        // becomes 400 px, and requestLayout makes the parent measure again with it.
        getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.arc_max_height)+contentHeight;
        requestLayout();
    }
}

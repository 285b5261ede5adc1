/*
 * A LinearLayoutManager whose smooth scrolling has a capped duration. smoothScrollToPosition
 * builds a LinearSmoothScroller that asks this manager for the direction toward the target, then
 * starts it. The scroller times any distance as if it were at most 500 pixels, so long jumps
 * finish about as fast as short ones.
 */
package com.privetra.fui.bz.social.list;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollLinearLayoutManager extends LinearLayoutManager {

    public FastScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FastScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegating to the manager makes the direction follow its orientation and
                        // reverse-layout setting.
                        return FastScrollLinearLayoutManager.this.
                                computeScrollVectorForPosition(targetPosition);
                    }

                    /**控制每像素的滚动耗时,也就是滚动速度*/
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns the default speed; change the value here to change pixels per
                        // millisecond.
                        return super.calculateSpeedPerPixel(displayMetrics);
                    }

                    //距离最多按500计算耗时,远距离滚动也能很快完成
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Example: dx 2000 is timed the same as dx 500, while dx 300 is timed
                        // normally.
                        int ret = super.calculateTimeForScrolling(dx > 500 ? 500 : dx);
                        return ret;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}

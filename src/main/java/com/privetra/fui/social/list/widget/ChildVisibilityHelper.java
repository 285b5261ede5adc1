/*
 * Finds the adapter positions of the first and last attached children that overlap the
 * RecyclerView's padded viewport, along whichever axis it scrolls. Both public methods call
 * findVisibleChild with an index range walked forward or backward. The layout manager is read once
 * in the constructor, so a helper must be created after a manager is set and recreated if the
 * manager changes.
 */
package com.privetra.fui.social.list.widget;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Independent tool class to get first/last visible position for
 * recyclerView
 */
class ChildVisibilityHelper {

    final RecyclerView recyclerView;
    final RecyclerView.LayoutManager layoutManager;

    ChildVisibilityHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        layoutManager = recyclerView.getLayoutManager();
    }

    static ChildVisibilityHelper create(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new ChildVisibilityHelper(recyclerView);
    }

    /**
     * Walks children from 0 to childCount-1 and returns the first overlapping one's adapter
     * position. It returns NO_POSITION when no child overlaps or there are no children.
     */
    public int getFirstVisiblePosition() {
        View child = findVisibleChild(0, layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : this.recyclerView.getChildAdapterPosition(child);
    }

    public int getLastVisiblePosition() {
        // Starts at the last child and steps down; toIndex -1 is exclusive, so index 0 is still
        // checked.
        View child = findVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return child != null ? this.recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    /**
     * Both callers pass completelyVisible false, so the first overlapping child is returned at
     * once and acceptPartiallyVisible has no effect. With completelyVisible true, a fully inside
     * child wins; otherwise the first partly visible child found is kept.
     */
    private View findVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
            boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        // A manager that scrolls neither way is measured horizontally.
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            View child = layoutManager.getChildAt(i);
            // Decorated edges include item decorations and margins. Example: with a viewport from
            // 0 to 1000, a child at -50 to 40 overlaps, but a child starting at 1000 does not.
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);

            // Child overlaps the visible area
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    // Child lies fully inside the visible area
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }
}

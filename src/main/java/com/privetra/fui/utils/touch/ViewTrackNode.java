/*
 * Mutable cursor for ViewTracker.findTouchedNode, which overwrites view and path as it descends;
 * toString gives the view's display label.
 */
package com.privetra.fui.utils.touch;

import android.view.View;

public class ViewTrackNode {
    int minIndex = Integer.MIN_VALUE;
    int visitCount = 0;
    public View view;
    String path;

    public ViewTrackNode(View view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public String toString() {
        return ViewTracker.getViewText(view);
    }
}

package com.privetra.fui.widget.dragsquare;

import android.graphics.PointF;
import android.view.View;

/**
 * What the stamp squares and sticker slots tell their owner.
 */
public interface DragItemCallback {
    int ACTION_EMPTY = 0;
    int ACTION_REMOVE = 1;
    int ACTION_SELECT = 2;

    /**
     * The stamps of two squares changed places.
     */
    void swapStamps(int from, int to);

    /**
     * The item at position started to be dragged.
     */
    void onItemDragged(View view, int position);

    /**
     * An empty item was tapped (ACTION_EMPTY), a filled one was dragged away (ACTION_REMOVE) or
     * tapped (ACTION_SELECT); point is the item's centre on screen and path its image.
     */
    void onStampSelected(int selected, PointF point, int action, String path);
}

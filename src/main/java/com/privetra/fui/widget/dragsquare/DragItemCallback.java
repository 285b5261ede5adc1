package com.privetra.fui.widget.dragsquare;

import android.graphics.PointF;
import android.view.View;

/**
 * Events of the stamp slots: a slot tapped (action 0 on an empty slot, 1 to delete on a long
 * press, 2 to use its stamp), a stamp dragged onto another slot, and the drag itself.
 */
public interface DragItemCallback {
    void onStampSelected(int selected, PointF point, int action, String path);

    void swapStamps(int from, int to);

    void onItemDragged(View view, int position);
}

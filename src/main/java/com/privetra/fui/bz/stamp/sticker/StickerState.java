/*
 * Holds the sticker's selected flag and rounded top-left position, as captured by
 * StickerController.getState and applied by restoreState.
 */
package com.privetra.fui.bz.stamp.sticker;

import android.graphics.Point;

public class StickerState {

    public boolean active;
    public Point position;

    public StickerState() {
    }

    public StickerState(boolean active, Point position) {
        this.active = active;
        this.position = position;
    }
}

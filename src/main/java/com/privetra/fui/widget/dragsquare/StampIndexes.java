package com.privetra.fui.widget.dragsquare;

/**
 * Stamp slot numbers: 0-5 are the squares of DragSquareView, from 6 on the sticker slots of the
 * scrolling signature panel.
 */
public class StampIndexes {
    public static final int SQUARE_COUNT = 6;

    public static boolean isScrollIndex(int index) {
        return index >= SQUARE_COUNT;
    }
}

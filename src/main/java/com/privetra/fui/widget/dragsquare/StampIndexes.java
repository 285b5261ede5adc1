package com.privetra.fui.widget.dragsquare;

/**
 * Slots 0 to 5 are the stamp square's; 6 and 7 are the two sticker slots of the scroll panel.
 */
public class StampIndexes {
    public static final int SQUARE_COUNT = 6;

    public static boolean isScrollIndex(int index) {
        return index >= SQUARE_COUNT;
    }
}

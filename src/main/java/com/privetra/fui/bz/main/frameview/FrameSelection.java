/*
 * Holds one selected index, which starts at -1; copying from null keeps -1.
 */
package com.privetra.fui.bz.main.frameview;

public class FrameSelection {
    public int index = -1;

    public FrameSelection() {
    }

    public FrameSelection(FrameSelection other) {
        if (other == null) return;
        index = other.index;
    }
}

/*
 * Holds three resource ints for a ray menu entry, with the id and icon taken from a Pair and the
 * label passed separately.
 */
package com.privetra.fui.editor.main;

import android.util.Pair;

public class RayMenuItem {
    private final int id;
    private final int iconResId;
    private final int labelResId;

    /**
     * The Pair is raw, so its elements are cast and unboxed. An element that is not an Integer
     * throws ClassCastException, and a null element throws NullPointerException.
     */
    public RayMenuItem(int labelResId, Pair pair) {
        this.id = (int) pair.first;
        this.iconResId = (int) pair.second;
        this.labelResId = labelResId;
    }

    public int getId() {
        return labelResId;
    }

    public int getIconResId() {
        return id;
    }

    public int getLabelResId() {
        return iconResId;
    }
}

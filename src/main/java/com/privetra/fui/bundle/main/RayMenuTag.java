package com.privetra.fui.bundle.main;

/**
 * Tag of one ray-menu item view: the action type and the string shown for it.
 */
public class RayMenuTag {
    private final int type;
    private final int textRes;

    public RayMenuTag(int type, int textRes) {
        this.type = type;
        this.textRes = textRes;
    }

    public int getType() {
        return type;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getTextId() {
        return textRes;
    }
}

package com.privetra.fui.bz.bundle.util;

/**
 * Two drawable resources of one frame style, the primary art and its secondary part.
 */
public class ResourceEntry {
    private final int primaryResId;
    private final int secondaryResId;

    public ResourceEntry(int primaryResId, int secondaryResId) {
        this.primaryResId = primaryResId;
        this.secondaryResId = secondaryResId;
    }

    public int getPrimaryResId() {
        return primaryResId;
    }

    public int getSecondaryResId() {
        return secondaryResId;
    }
}

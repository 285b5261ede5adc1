package com.privetra.fui.bz.stamp.edit;

/**
 * What the stamp editor opens on: the stamp slot, the image it came from, and where and how large
 * the stamp sits on screen, so the editor can grow out of that spot and shrink back into it.
 */
public class StampEditRequest {
    public final int stampId;
    public final String imagePath;
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;
    public final float scale;

    public StampEditRequest(int stampId, String imagePath, float centerX, float centerY, float width, float height, float scale) {
        this.stampId = stampId;
        this.imagePath = imagePath;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }
}

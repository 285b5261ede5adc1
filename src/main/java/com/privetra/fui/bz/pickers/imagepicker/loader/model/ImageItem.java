/*
 * Pairs a media-store row id with a file path. Equality and hash depend only on the id, so two
 * items with the same id match even when their paths differ.
 */
package com.privetra.fui.bz.pickers.imagepicker.loader.model;

public class ImageItem {
    private int id;
    private String path;

    public ImageItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ImageItem)) return false;
        ImageItem item = (ImageItem) obj;
        return this.id == item.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "";
    }
}

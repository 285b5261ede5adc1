/*
 * Mutable settings for one stamp: position, rotation, opacity, scale, typeface, lock, layer, flip,
 * bounds, text and visibility. Values are filled through chained setters, each of which writes one
 * field and returns the same instance. The copy constructor carries over only position, rotation,
 * opacity, scale, lock and a typeface, so layer, flipped, bounds, text and visible return to their
 * defaults on a copy.
 */
package com.privetra.fui.bz.signature;

import android.graphics.Rect;

import com.privetra.fui.feature.stamp.edit.typeface.PathTypeface;

public class StampParams {
    public int x;
    public int y;
    public int rotation;
    public int opacity;
    /**
     * Starts at 1, a neutral factor, while the other numeric fields start at 0.
     */
    public float scale = 1;
    public PathTypeface typeface;
    public boolean locked;
    /**
     * Starts at -1, which no index of zero or more set through setIndex can match.
     */
    public int layer = -1;
    public boolean flipped;
    public Rect bounds;
    public String text;
    public boolean visible;

    StampParams() {

    }

    public StampParams(StampParams src) {
        x = src.x;
        y = src.y;
        rotation = src.rotation;
        opacity = src.opacity;
        scale = src.scale;
        locked = src.locked;
        // Builds a separate PathTypeface from the source's instead of sharing the reference, so
        // editing the copy's typeface leaves the source's alone.
        typeface = new PathTypeface(src.typeface);
    }

    public StampParams setIndex(int layer) {
        this.layer = layer;
        return this;
    }

    StampParams setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    StampParams setText(String text) {
        this.text = text;
        return this;
    }

    StampParams setTypeface(PathTypeface pathTypeface) {
        this.typeface = pathTypeface;
        return this;
    }

    StampParams setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    StampParams setScale(float scale) {
        this.scale = scale;
        return this;
    }

    StampParams setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    StampParams setOpacity(int opacity) {
        this.opacity = opacity;
        return this;
    }

    StampParams setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    /**
     * Adds to the current position rather than replacing it; from x=10, y=4, offsetPosition(5, -3)
     * gives x=15, y=1.
     */
    StampParams offsetPosition(int x, int y) {
        this.x += x;
        this.y += y;
        return this;
    }

    StampParams setBounds(Rect bounds) {
        this.bounds = bounds;
        return this;
    }

    StampParams setFlipped(boolean flipped) {
        this.flipped = flipped;
        return this;
    }

    @Override
    public String toString() {
        return "";
    }
}

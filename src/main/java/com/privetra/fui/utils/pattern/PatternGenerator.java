/*
 * Base class for per-pixel color generators: subclasses supply red, green and blue for a
 * coordinate, and colorAt packs them into an Android color.
 */
package com.privetra.fui.utils.pattern;

import android.graphics.Color;

abstract class PatternGenerator {
    protected int size = 1024;
    protected int mask = size - 1;

    abstract  int red(int x, int y);
    abstract int green(int x, int y);
    abstract int blue(int x, int y);

    public int colorAt(int x, int y) {
        // Java evaluates arguments left to right, so a generator that keeps state advances red
        // before green and blue.
        return Color.rgb(red(x, y), green(x, y), blue(x, y));
    }

    public void setSize(int size) {
        this.size = size;
    }

    protected double square(double d) {
        return d * d;
    }

    protected int square(int i) {
        return i * i;
    }
}

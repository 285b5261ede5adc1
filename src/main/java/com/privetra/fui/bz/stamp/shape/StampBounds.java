/*
 * Holds the four on-curve points of the closed stamp outline, each with a center and two handle
 * points; StampPathBuilder fills them and reads them back as Bezier control points, and the
 * getters measure the resulting shape.
 */
package com.privetra.fui.bz.stamp.shape;

import android.graphics.PointF;

public class StampBounds {

    Handles start = new Handles();
    Anchor end = new Anchor();
    Handles innerStart = new Handles();
    Anchor innerEnd = new Anchor();

    public float getStartX() {
        return start.centerX;
    }

    public float getEndY() {
        return end.centerY;
    }

    /**
     * Spans the left point (start) to the right point (innerStart); getHeight spans the top point
     * (end) to the bottom point (innerEnd).
     */
    public float getWidth() {
        return innerStart.centerX - start.centerX;
    }

    /**
     * A zero height gives an infinite or NaN ratio under float division.
     */
    public float getRatio() {
        return getWidth() / getHeight();
    }

    public float getHeight() {
        return innerEnd.centerY - end.centerY;
    }

    class Anchor {
        float centerX, centerY;
        PointF handleIn = new PointF();
        PointF handleOut = new PointF();
    }

    class Handles {
        float centerX, centerY;
        PointF handleIn = new PointF();
        PointF handleOut = new PointF();
    }
}

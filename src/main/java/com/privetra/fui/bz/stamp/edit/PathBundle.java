/*
 * An android Path that also records each point passed to moveTo, lineTo and quadTo in two parallel
 * float lists, so the points can be written out as comma-separated text relative to a bounding
 * rectangle; reset clears the lists along with the path, and isEmpty looks only at the lists.
 */
package com.privetra.fui.bz.stamp.edit;

import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

public class PathBundle extends Path {
    /**
     * Index i of both lists is one point; the lists grow together in addPoint and are cleared
     * together in reset.
     */
    private ArrayList<Float> pointXs = new ArrayList<>();
    private ArrayList<Float> pointYs = new ArrayList<>();

    PathBundle() {
        super();
    }

    PathBundle(PathBundle path) {
        super(path);
        pointXs = new ArrayList<>(path.pointXs);
        pointYs = new ArrayList<>(path.pointYs);
    }


    CharSequence joinXs(Rect bounds) {
        StringBuilder builder = new StringBuilder();
        for (float value : pointXs) {
            builder.append(value - bounds.left).append(",");
        }
        // Text up to the last comma is kept, e.g. x values 15 and 30 with left 10 give "5.0,20.0";
        // with no points lastIndexOf is -1 and subSequence throws.
        return builder.subSequence(0, builder.lastIndexOf(","));
    }

    CharSequence joinYs(Rect bounds) {
        StringBuilder builder = new StringBuilder();
        for (float value : pointYs) {
            builder.append(value - bounds.top).append(",");
        }
        return builder.subSequence(0, builder.lastIndexOf(","));
    }

    private void addPoint(float x, float y) {
        pointXs.add(x);
        pointYs.add(y);
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        addPoint(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        // Both the control point and the end point are recorded.
        addPoint(x1, y1);
        addPoint(x2, y2);
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        addPoint(x, y);
    }

    @Override
    public void reset() {
        super.reset();
        pointXs.clear();
        pointYs.clear();
    }

    @Override
    public boolean isEmpty() {
        return pointXs.isEmpty() && pointYs.isEmpty();
    }

    @Override
    public String toString() {
        return "PathBundle{" +
                "absolutelyX=" + pointXs +
                ", absolutelyY=" + pointYs +
                '}';
    }
}

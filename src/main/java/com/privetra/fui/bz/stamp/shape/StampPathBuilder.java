/*
 * Builds a closed outline of four cubic Bezier segments around a center point, shaped by the
 * progress value gap. The outline goes from a circle through stretched drop-like shapes and back.
 * buildPath picks one of five gap bands and writes positions and handles into the shared
 * StampBounds. It then appends the outline to the given Path from those same points and returns a
 * band index. computeBulge supplies how far the left and right points pull in. The filled bounds
 * stay readable afterwards through the StampBounds getters.
 */
package com.privetra.fui.bz.stamp.shape;

import android.graphics.Path;

public class StampPathBuilder {

    /**
     * has acts as the base radius around (centerX, centerY), with points left (start), top (end),
     * right (innerStart) and bottom (innerEnd). Returns 2, 3, 4 or 5 for the upper bands; the
     * first band, a negative gap and NaN leave -1. A gap matching no band writes nothing, so the
     * path is built from whatever the bounds already hold.
     */
    public static int buildPath(Path path, StampBounds bounds, float gap, float has, int centerX, int centerY) {
        int curveIndex = -1;
        // control-point distance factor for approximating a circle with cubic Bezier curves
        final float k = 0.5522848f;
        // Every handle uses this one length in every band, even where a point has moved away from
        // radius has.
        final float k_ = has * k;
        // Band [0, 0.2): the sides pull in while the top rises. With has = 100 and gap = 0.1, g =
        // 0.11 * 0.5 = 0.055 and bulge = 94.5, so the sides sit 94.5 from center, the top 150
        // above and the bottom 100 below.
        if (gap >= 0 && gap < .2) {
            float g = computeBulge(gap, .2f);
            float bulge = has * (1 - g);
            bounds.innerEnd.centerX = centerX;
            bounds.innerEnd.centerY = centerY + has;
            // Top and bottom points take horizontal handles, one k_ to each side, while left and
            // right points take vertical ones, so the tangents there are horizontal and vertical.
            bounds.innerEnd.handleIn.x = bounds.innerEnd.centerX - k_;
            bounds.innerEnd.handleIn.y = bounds.innerEnd.centerY;
            bounds.innerEnd.handleOut.x = bounds.innerEnd.centerX + k_;
            bounds.innerEnd.handleOut.y = bounds.innerEnd.centerY;

            bounds.start.centerX = centerX - bulge;
            bounds.start.centerY = centerY;
            bounds.start.handleIn.x = bounds.start.centerX;
            bounds.start.handleIn.y = bounds.start.centerY - k_;
            bounds.start.handleOut.x = bounds.start.centerX;
            bounds.start.handleOut.y = bounds.start.centerY + k_;

            bounds.end.centerX = centerX;
            bounds.end.centerY = centerY - (has + gap / .2f * has);
            bounds.end.handleIn.x = bounds.end.centerX - k_;
            bounds.end.handleIn.y = bounds.end.centerY;
            bounds.end.handleOut.x = bounds.end.centerX + k_;
            bounds.end.handleOut.y = bounds.end.centerY;

            bounds.innerStart.centerX = centerX + bulge;
            bounds.innerStart.centerY = centerY;
            bounds.innerStart.handleIn.x = bounds.innerStart.centerX;
            bounds.innerStart.handleIn.y = bounds.innerStart.centerY - k_;
            bounds.innerStart.handleOut.x = bounds.innerStart.centerX;
            bounds.innerStart.handleOut.y = bounds.innerStart.centerY + k_;
        } else if (gap >= .2 && gap < .5) {
            curveIndex = 2;

            float g = computeBulge(1, 1);
            float bulge = has * (1 - g);
            bounds.innerEnd.centerX = centerX;
            bounds.innerEnd.centerY = centerY + has + ((gap - .2f) / .3f) * has * .5f;
            bounds.innerEnd.handleIn.x = bounds.innerEnd.centerX - k_;
            bounds.innerEnd.handleIn.y = bounds.innerEnd.centerY;
            bounds.innerEnd.handleOut.x = bounds.innerEnd.centerX + k_;
            bounds.innerEnd.handleOut.y = bounds.innerEnd.centerY;

            bounds.start.centerX = centerX - bulge;
            bounds.start.centerY = centerY;
            bounds.start.handleIn.x = bounds.start.centerX;
            bounds.start.handleIn.y = bounds.start.centerY - k_;
            bounds.start.handleOut.x = bounds.start.centerX;
            bounds.start.handleOut.y = bounds.start.centerY + k_;

            bounds.innerStart.centerX = centerX + bulge;
            bounds.innerStart.centerY = centerY;
            bounds.innerStart.handleIn.x = bounds.innerStart.centerX;
            bounds.innerStart.handleIn.y = bounds.innerStart.centerY - k_;
            bounds.innerStart.handleOut.x = bounds.innerStart.centerX;
            bounds.innerStart.handleOut.y = bounds.innerStart.centerY + k_;

            bounds.end.centerX = centerX;
            bounds.end.centerY = centerY - has * 2f;
            bounds.end.handleIn.x = bounds.end.centerX - k_;
            bounds.end.handleIn.y = bounds.end.centerY;
            bounds.end.handleOut.x = bounds.end.centerX + k_;
            bounds.end.handleOut.y = bounds.end.centerY;
        } else if (gap >= .5 && gap < .8) {
            float g = computeBulge(1, 1);
            float bulge = has * (1 - g);
            bounds.innerEnd.centerX = centerX;
            bounds.innerEnd.centerY = centerY + has * 1.5f;
            bounds.innerEnd.handleIn.x = bounds.innerEnd.centerX - k_;
            bounds.innerEnd.handleIn.y = bounds.innerEnd.centerY;
            bounds.innerEnd.handleOut.x = bounds.innerEnd.centerX + k_;
            bounds.innerEnd.handleOut.y = bounds.innerEnd.centerY;

            bounds.start.centerX = centerX - bulge;
            bounds.start.centerY = centerY;
            bounds.start.handleIn.x = bounds.start.centerX;
            bounds.start.handleIn.y = bounds.start.centerY - k_;
            bounds.start.handleOut.x = bounds.start.centerX;
            bounds.start.handleOut.y = bounds.start.centerY + k_;

            bounds.innerStart.centerX = centerX + bulge;
            bounds.innerStart.centerY = centerY;
            bounds.innerStart.handleIn.x = bounds.innerStart.centerX;
            bounds.innerStart.handleIn.y = bounds.innerStart.centerY - k_;
            bounds.innerStart.handleOut.x = bounds.innerStart.centerX;
            bounds.innerStart.handleOut.y = bounds.innerStart.centerY + k_;

            bounds.end.centerX = centerX;
            bounds.end.centerY = centerY - has * 2 + ((gap - .5f) / .3f) * has;
            bounds.end.handleIn.x = bounds.end.centerX - k_;
            bounds.end.handleIn.y = bounds.end.centerY;
            bounds.end.handleOut.x = bounds.end.centerX + k_;
            bounds.end.handleOut.y = bounds.end.centerY;

            curveIndex = 3;
        } else if (gap >= .8 && gap < .9) {
            float g = computeBulge(.1f - (gap - .8f), .1f);
            float bulge = has * (1 - g);
            bounds.innerEnd.centerX = centerX;
            bounds.innerEnd.centerY = centerY + has * 1.5f - ((gap - .8f) / .1f) * has * .5f;
            bounds.innerEnd.handleIn.x = bounds.innerEnd.centerX - k_;
            bounds.innerEnd.handleIn.y = bounds.innerEnd.centerY;
            bounds.innerEnd.handleOut.x = bounds.innerEnd.centerX + k_;
            bounds.innerEnd.handleOut.y = bounds.innerEnd.centerY;

            bounds.start.centerX = centerX - bulge;
            bounds.start.centerY = centerY;
            bounds.start.handleIn.x = bounds.start.centerX;
            bounds.start.handleIn.y = bounds.start.centerY - k_;
            bounds.start.handleOut.x = bounds.start.centerX;
            bounds.start.handleOut.y = bounds.start.centerY + k_;

            bounds.innerStart.centerX = centerX + bulge;
            bounds.innerStart.centerY = centerY;
            bounds.innerStart.handleIn.x = bounds.innerStart.centerX;
            bounds.innerStart.handleIn.y = bounds.innerStart.centerY - k_;
            bounds.innerStart.handleOut.x = bounds.innerStart.centerX;
            bounds.innerStart.handleOut.y = bounds.innerStart.centerY + k_;

            bounds.end.centerX = centerX;
            bounds.end.centerY = centerY - has;
            bounds.end.handleIn.x = bounds.end.centerX - k_;
            bounds.end.handleIn.y = bounds.end.centerY;
            bounds.end.handleOut.x = bounds.end.centerX + k_;
            bounds.end.handleOut.y = bounds.end.centerY;

            curveIndex = 4;
        } else if (gap >= .9) {
            bounds.innerEnd.centerX = centerX;
            bounds.innerEnd.centerY = (float) (centerY + has - (has * .2f * Math.sin(Math.toRadians(180 * ((gap - .9f) / .1f)))));
            bounds.innerEnd.handleIn.x = bounds.innerEnd.centerX - k_;
            bounds.innerEnd.handleIn.y = bounds.innerEnd.centerY;
            bounds.innerEnd.handleOut.x = bounds.innerEnd.centerX + k_;
            bounds.innerEnd.handleOut.y = bounds.innerEnd.centerY;

            bounds.end.centerX = centerX;
            bounds.end.centerY = centerY - has;
            bounds.end.handleIn.x = bounds.end.centerX - k_;
            bounds.end.handleIn.y = bounds.end.centerY;
            bounds.end.handleOut.x = bounds.end.centerX + k_;
            bounds.end.handleOut.y = bounds.end.centerY;

            bounds.innerStart.centerX = centerX + has;
            bounds.innerStart.centerY = centerY;
            bounds.innerStart.handleIn.x = bounds.innerStart.centerX;
            bounds.innerStart.handleIn.y = bounds.innerStart.centerY - k_;
            bounds.innerStart.handleOut.x = bounds.innerStart.centerX;
            bounds.innerStart.handleOut.y = bounds.innerStart.centerY + k_;

            bounds.start.centerX = centerX - has;
            bounds.start.centerY = centerY;
            bounds.start.handleIn.x = bounds.start.centerX;
            bounds.start.handleIn.y = bounds.start.centerY - k_;
            bounds.start.handleOut.x = bounds.start.centerX;
            bounds.start.handleOut.y = bounds.start.centerY + k_;

            curveIndex = 5;
        }

        // moveTo opens a new contour without clearing the Path, so a caller that rebuilds must
        // reset it first. The curves run left, top, right, bottom and back to left; each uses its
        // start point's handle facing the end point and its end point's handle facing back.
        path.moveTo(bounds.start.centerX, bounds.start.centerY);
        path.cubicTo(
                bounds.start.handleIn.x, bounds.start.handleIn.y,
                bounds.end.handleIn.x, bounds.end.handleIn.y,
                bounds.end.centerX, bounds.end.centerY);

        path.cubicTo(
                bounds.end.handleOut.x, bounds.end.handleOut.y,
                bounds.innerStart.handleIn.x, bounds.innerStart.handleIn.y,
                bounds.innerStart.centerX, bounds.innerStart.centerY);

        path.cubicTo(
                bounds.innerStart.handleOut.x, bounds.innerStart.handleOut.y,
                bounds.innerEnd.handleOut.x, bounds.innerEnd.handleOut.y,
                bounds.innerEnd.centerX, bounds.innerEnd.centerY);

        path.cubicTo(
                bounds.innerEnd.handleIn.x, bounds.innerEnd.handleIn.y,
                bounds.start.handleOut.x, bounds.start.handleOut.y,
                bounds.start.centerX, bounds.start.centerY);

        return curveIndex;
    }

    /**
     * Maps gap / ratio linearly onto the fraction by which the sides pull in, reaching 0.11 at a
     * quotient of 1; (0.1, 0.2) gives 0.055.
     */
    private static float computeBulge(float gap, float ratio) {
        return 0.11f * (gap / ratio);
    }
}

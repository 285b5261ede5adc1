/*
 * A multi-colour linear gradient with MIRROR tiling that records the absolute span between its
 * endpoints. Callers can reuse a shader whose span matches, whatever its position.
 */
package com.privetra.fui.bundle.main;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;

import com.privetra.fui.utils.MathUtils;

public class SizedGradient extends LinearGradient {
    private final float width;
    private final float height;

    public SizedGradient(PointF p0, PointF p1, int[] colors, float[] stops) {
        super(p0.x, p0.y, p1.x, p1.y, colors, stops, Shader.TileMode.MIRROR);
        // For p0 (10, 0) and p1 (0, 5) this gives width 10 and height 5; the direction is not
        // kept.
        width = Math.abs(p0.x - p1.x);
        height = Math.abs(p0.y - p1.y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean matchesSize(float width, float height) {
        return MathUtils.isNearlyEqual(width, this.width)
                && MathUtils.isNearlyEqual(height, this.height);
    }
}

/*
 * A two-colour linear gradient shader with REPEAT tiling that remembers its endpoints and an
 * integer key. A caller can then test whether an existing instance can be reused instead of
 * building a new one.
 */
package com.privetra.fui.bundle.main;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.privetra.fui.utils.MathUtils;

public class GradientKey extends LinearGradient {
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;
    private final int hashKey;

    public GradientKey(float startX, float startY, float endX, float endY, int startColor,
                       int endColor, int hashKey) {
        super(startX, startY, endX, endY, startColor, endColor, Shader.TileMode.REPEAT);
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.hashKey = hashKey;
    }

    /**
     * The key is compared exactly and first, so a mismatch skips the float checks. Coordinates
     * only need to be nearly equal as judged by MathUtils.isNearlyEqual.
     */
    public boolean matches(final float startX, final float startY, final float endX, final float endY,
                           final int hashKey) {
        return hashKey == this.hashKey
                && MathUtils.isNearlyEqual(startX, this.startX)
                && MathUtils.isNearlyEqual(startY, this.startY)
                && MathUtils.isNearlyEqual(endX, this.endX)
                && MathUtils.isNearlyEqual(endY, this.endY);
    }
}

/*
 * Shades pixels by the escape count of z = z² + c, with c starting at (0.34, 0.06) and moving
 * 1/50000 per pixel. Green and blue are double and four times the red value.
 */
package com.privetra.fui.utils.pattern;

public class MandelbrotPattern extends PatternGenerator {
    @Override
    public int red(int x, int y) {
        final int MAX = 8192;
        double  cx = 0.34, cy = 0.06;
        double zx = 0, zy = 0;

        double i = 0;
        double zx2 = zx * zx, zy2 = zy * zy;
        // The counter still advances once when the escape test passes but MAX is reached.
        while (zx2 + zy2 < 4 && i++ < MAX) {
            zy = 2 * zx * zy + y / 50000.0 + cy;
            zx = cx + (zx2 - zy2 + x / 50000.0);

            zx2 = zx * zx;
            zy2 = zy * zy;
        }
        return (int) (i / 4);
    }

    @Override
    public int green(int x, int y) {
        // Each call reruns the whole loop, so one pixel runs it three times.
        return red(x, y) * 2;
    }

    @Override
    public int blue(int x, int y) {
        return red(x, y) * 4;
    }
}

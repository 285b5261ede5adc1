/*
 * Iterates a sine-cosine map fifteen times per pixel, adding the pixel's offset from (512, 512)
 * scaled by 1/512, then maps the final point to a channel value. The center is fixed and does not
 * follow size.
 */
package com.privetra.fui.utils.pattern;

class TrigPattern extends PatternGenerator {
    // Each step computes both coordinates from the previous step's values.
    @Override
    int red(int x, int y) {
        double u, v, nextU;
        u = 0;
        v = 0;
        for (int i = 0; i < 15; i++) {
            nextU = Math.sin(u) * Math.sin(u) - Math.cos(v) * Math.cos(v) + (x - 512) / 512.0;
            v = 2 * Math.sin(u) * Math.cos(v) + (y - 512) / 512.0;
            u = nextU;
        }
        // Red uses the squared length of the final point, and green uses the absolute value of u.
        return (int) (2.5 * (u * u + v * v));
    }

    @Override
    int green(int x, int y) {
        double u, v, nextU;
        u = 0;
        v = 0;
        for (int i = 0; i < 15; i++) {
            nextU = Math.sin(u) * Math.sin(u) - Math.cos(v) * Math.cos(v) + (x - 512) / 512.0;
            v = 2 * Math.sin(u) * Math.cos(v) + (y - 512) / 512.0;
            u = nextU;
        }
        return (int) (15 * Math.abs(u));
    }

    @Override
    int blue(int x, int y) {
        // Blue swaps the roles of u and v, so x feeds v and y feeds u, and it returns the
        // coordinate driven by y.
        double u, v, nextV;
        u = 0;
        v = 0;
        for (int i = 0; i < 15; i++) {
            nextV = Math.sin(v) * Math.sin(v) - Math.cos(u) * Math.cos(u) + (x - 512) / 512.0;
            u = 2 * Math.sin(v) * Math.cos(u) + (y - 512) / 512.0;
            v = nextV;
        }
        return (int) (15 * Math.abs(u));
    }

}

/*
 * Draws a gray figure from nested discs. A disc of radius size/2 has a white left half, upper and
 * lower discs of radius size/4, and dots of radius size/16. Everything outside it is mid-gray, and
 * red and green reuse blue.
 */
package com.privetra.fui.utils.pattern;

class RegionPattern extends PatternGenerator {

    boolean isLeftHalf(int x) {
        return x < size / 2;
    }

    boolean inUpperSmallDisc(int x, int y) {
        return inCircle(size / 2, size / 4, size / 16, x, y);
    }

    boolean inLowerSmallDisc(int x, int y) {
        return inCircle(size / 2, size * 3 / 4, size / 16, x, y);
    }

    boolean inLowerLargeDisc(int x, int y) {
        return inCircle(size / 2, size * 3 / 4, size / 4, x, y);
    }

    boolean inUpperLargeDisc(int x, int y) {
        return inCircle(size / 2, size / 4, size / 4, x, y);
    }

    boolean inCentralDisc(int x, int y) {
        return inCircle(size / 2, size / 2, size / 2, x, y);
    }

    boolean inCircle(int cx, int cy, int r, int x, int y) {
        // The strict inequality leaves boundary points out, so the two large discs, which touch
        // only at the center, never both match.
        return square(x - cx) + square(y - cy) < square(r);
    }

    @Override
    public int red(int x, int y) {
        return blue(x, y);
    }

    @Override
    public int green(int x, int y) {
        return blue(x, y);
    }

    @Override
    public int blue(int x, int y) {
        int result = 0;
        // At the exact center both large-disc tests fail and x is not in the left half, so the
        // pixel is 0.
        if (inCentralDisc(x, y)) {
            if (inUpperLargeDisc(x, y)) {
                if (!inUpperSmallDisc(x, y)) {
                    result = 255;
                }
            } else if (inLowerLargeDisc(x, y)) {
                if (inLowerSmallDisc(x, y)) {
                    result = 255;
                }
            } else if (isLeftHalf(x)) {
                result = 255;
            }
        } else {
            result = 127;
        }
        return result;
    }

}

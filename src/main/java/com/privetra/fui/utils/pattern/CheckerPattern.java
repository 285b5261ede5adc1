/*
 * Paints crossed families of diagonal stripes whose width grows with y. All three channels run the
 * same arithmetic, so every pixel is gray. Each channel adds the parities of two band indices,
 * giving 0, 127 or 254.
 */
package com.privetra.fui.utils.pattern;

public class CheckerPattern extends PatternGenerator {

    @Override
    public int red(int x, int y) {
        double fx, fy;
        int checker = 127;
        double k1, k2, k3;
        double count = 3;
        fy = y;
        // k1 = 3/(y+99) sets the band density for a row; with k2 = k1*y the two indices are
        // k1*(size+x+y) and k1*(2*size-x+y). For size 1024 at (0, 0): 3072/99 ≈ 31.03 has parity 1
        // and 6144/99 ≈ 62.06 has parity 0, so the pixel is 127.
        k1 = count / (fy + 99);
        fx = (size + x);
        k2 = k1 * y;
        k3 = fx * k1 + k2;
        double offset = k3;
        int what = (int) offset % 2;
        fx = 2 * size - x;
        k3 = fx * k1 + k2;
        offset = k3;
        what += (int) offset % 2;

        return what * checker;

    }

    @Override
    public int green(int x, int y) {
        double fx, fy;
        int checker = 127;
        double k1, k2, k3;
        double count = 3;
        fy = y;
        k1 = count / (fy + 99);
        fx = (size + x);
        k2 = k1 * y;
        k3 = fx * k1 + k2;
        double offset = k3;
        int what = (int) offset % 2;
        fx = 2 * size - x;
        k3 = fx * k1 + k2;
        offset = k3;
        what += (int) offset % 2;

        return what * checker;

    }

    @Override
    public int blue(int x, int y) {
        double fx, fy;
        int checker = 127;
        double k1, k2, k3;
        double count = 3;
        fy = y;
        k1 = count / (fy + 99);
        fx = (size + x);
        k2 = k1 * y;
        k3 = fx * k1 + k2;
        double offset = k3;
        int what = (int) offset % 2;
        fx = 2 * size - x;
        k3 = fx * k1 + k2;
        offset = k3;
        what += (int) offset % 2;

        return what * checker;
    }
}

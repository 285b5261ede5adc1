/*
 * Draws crossed stripes like the checker pattern, but the row value used in the band offset is
 * bent by a sine wave. The wave's phase grows along ellipses centered at (0, 700). Each channel
 * repeats the same steps, so pixels are gray at 0, 127 or 254.
 */
package com.privetra.fui.utils.pattern;

public class WavyCheckerPattern extends PatternGenerator {
    @Override
    public int red(int x, int y) {
        double fx, fy, offset;
        int checker = 127;
        double k1, k2, k3;
        double count = 3;

        fy = y;
        // k1 takes the unshifted y, so only the offset term k2 feels the wave, and stripe density
        // still depends on the plain row.
        k1 = count / (fy + 99);

        fx = (x * x) + 5 * square(y - 700);
        fx = fx / 100 / size;
        // The shift stays within ±35. For size 1024, x = 320 and y = 700, the phase is
        // 102400/100/1024 = 1, so fy grows by about 29.45.
        fx = 35 * Math.sin(fx);
        fy += fx;

        k2 = k1 * fy;
        fx = x + size;
        k3 = fx * k1 + k2;
        offset = k3;
        int what = (int) offset % 2;
        fx = 2 * size - x;
        k3 = fx * k1 + k2;
        offset = k3;
        what += (int) offset % 2;

        return what * checker;

    }

    @Override
    public int green(int x, int y) {
        double fx, fy, offset;
        int checker = 127;
        double k1, k2, k3;
        double count = 3;

        fy = y;
        k1 = count / (fy + 99);

        fx = (x * x) + 5 * square(y - 700);
        fx = fx / 100 / size;
        fx = 35 * Math.sin(fx);
        fy += fx;

        k2 = k1 * fy;
        fx = x + size;
        k3 = fx * k1 + k2;
        offset = k3;
        int what = (int) offset % 2;
        fx = 2 * size - x;
        k3 = fx * k1 + k2;
        offset = k3;
        what += (int) offset % 2;

        return what * checker;

    }

    @Override
    public int blue(int x, int y) {
        double fx, fy, offset;
        int checker = 127;
        double k1, k2, k3;
        double count = 3;

        fy = y;
        k1 = count / (fy + 99);

        fx = (x * x) + 5 * square(y - 700);
        fx = fx / 100 / size;
        fx = 35 * Math.sin(fx);
        fy += fx;

        k2 = k1 * fy;
        fx = x + size;
        k3 = fx * k1 + k2;
        offset = k3;
        int what = (int) offset % 2;
        fx = 2 * size - x;
        k3 = fx * k1 + k2;
        offset = k3;
        what += (int) offset % 2;

        return what * checker;
    }
}

/*
 * Shades each pixel by how many steps the iteration z = z² + c takes to escape. c is fixed near
 * (0.356888, -0.645411) and nudged by 8e-9 per pixel, so a 1024-pixel canvas spans about 8e-6. The
 * channels differ only in the exponent of the final curve.
 */
package com.privetra.fui.utils.pattern;

public class FractalPattern extends PatternGenerator {
    @Override
    public int red(int x, int y) {
        final int MAX = 880;
        double cx = 0.356888, cy = -0.645411;
        double zx = 0, zy = 0;

        double zx2 = zx * zx, zy2 = zy * zy;
        double i = 0;
        // zy is updated first because it reads the old zx. i stops advancing once the escape test
        // fails, and it ends at 881 when the 880 cap stops the loop.
        while (zx2 + zy2 < 4 && i++ < MAX) {
            zy = 2 * zx * zy + y * 8e-9 + cy;
            zx = cx + (zx2 - zy2 + x * 8e-9);

            zx2 = zx * zx;
            zy2 = zy * zy;
        }

        // (i - 80)/800 maps 80..880 onto 0..1, so a pixel that reaches the cap gets 255.
        return (int) (Math.pow((i - 80) / 800, 3) * 255);
    }

    @Override
    public int green(int x, int y) {
        final int MAX = 880;
        double  cx = 0.356888, cy = -0.645411;

        double zx = 0, zy = 0;
        double zx2 = zx * zx, zy2 = zy * zy;
        double i = 0;
        while (zx2 + zy2 < 4 && i++ < MAX) {
            zy = 2 * zx * zy + y * 8e-9 + cy;
            zx = cx + (zx2 - zy2 + x * 8e-9);

            zx2 = zx * zx;
            zy2 = zy * zy;
        }
        return (int) (Math.pow((i - 80) / 800, 0.7) * 255);
    }

    @Override
    public int blue(int x, int y) {
        final int MAX = 880;
        double  cx = 0.356888, cy = -0.645411;

        double zx = 0, zy = 0;
        double zx2 = zx * zx, zy2 = zy * zy;
        double i = 0;
        while (zx2 + zy2 < 4 && i++ < MAX) {
            zy = 2 * zx * zy + y * 8e-9 + cy;
            zx = cx + (zx2 - zy2 + x * 8e-9);

            zx2 = zx * zx;
            zy2 = zy * zy;
        }
        // Below 80 steps the base is negative, so the fractional power gives NaN, which the int
        // cast turns into 0.
        return (int) (Math.pow((i - 80) / 800, 0.5) * 255);
    }
}

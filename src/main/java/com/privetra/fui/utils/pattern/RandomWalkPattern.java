/*
 * Colors pixels from three running random sums, one per channel, and ignores the coordinates. The
 * sums are static, so a new pattern continues from where the last one stopped.
 */
package com.privetra.fui.utils.pattern;

class RandomWalkPattern extends PatternGenerator {
    static double walkX = 0;
    static double walkY = 0;
    static double walkZ = 0;

    @Override
    public int red(int x, int y) {
        walkX += Math.random();
        int val = (int) walkX % 512;
        // val in 0..511 folds into a triangle wave: 300 maps to 211, and 511 maps to 0.
        return val > 0xff ? 0x1ff - val : val;
    }

    @Override
    public int green(int x, int y) {
        walkY += Math.random();
        int val = (int) walkY % 512;
        return val > 0xff ? 0x1ff - val : val;
    }

    @Override
    public int blue(int x, int y) {
        walkZ += Math.random();
        int val = (int) walkZ % 512;
        return val > 0xff ? 0x1ff - val : val;
    }
}

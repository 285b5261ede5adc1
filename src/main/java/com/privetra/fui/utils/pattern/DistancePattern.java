/*
 * Colors each pixel from its distances to two fixed points per channel, dividing the first
 * distance by a factor between 1 and 2 that is set by the sine of the second.
 */
package com.privetra.fui.utils.pattern;

class DistancePattern extends PatternGenerator {
    @Override
    int red(int x, int y) {
        double distance1 = 1 + Math.sqrt(square(73.0 - x) + square(609 - y));
        double distance2 = Math.sqrt(square(860.0 - x) + square(162 - y));
        // The result is at most distance1/200, so channel values stay small; at (73, 609)
        // distance1 is 1 and red is 0.
        return (int) (distance1 / (1 + Math.sqrt(Math.abs(Math.sin(distance2 / 115)))) / 200);
    }

    @Override
    int green(int x, int y) {
        double distance1 = 1 + Math.sqrt(square(160.0 - x) + square(60 - y));
        double distance2 = Math.sqrt(square(86.0 - x) + square(860 - y));
        return (int) (distance1 / (1 + Math.sqrt(Math.abs(Math.sin(distance2 / 115)))) / 200);
    }

    @Override
    int blue(int x, int y) {
        double distance1 = 1 + Math.sqrt(square(844.0 - x) + square(200 - y));
        double distance2 = Math.sqrt(square(250.0 - x) + square(20 - y));
        return (int) (distance1 / (1 + Math.sqrt(Math.abs(Math.sin(distance2 / 115)))) / 200);
    }
}

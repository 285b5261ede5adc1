/*
 * Uses the same distance formula as the distance pattern, with different fixed points per channel.
 */
package com.privetra.fui.utils.pattern;

class RingPattern extends PatternGenerator {
    @Override
    int red(int x, int y) {
        double distance1 = 1 + Math.sqrt(square(148.0 - x) + square(1000 - y));
        double distance2 = Math.sqrt(square(500.0 - x) + square(400 - y));
        // The denominator drops to 1 where sin(distance2/115) is 0, about every 361 pixels of
        // distance2. This gives rings of higher value around the second point.
        return (int) (distance1 / (1 + Math.sqrt(Math.abs(Math.sin(distance2 / 115)))) / 200);
    }

    @Override
    int green(int x, int y) {
        double distance1 = 1 + Math.sqrt(square(610.0 - x) + square(60 - y));
        double distance2 = Math.sqrt(square(864.0 - x) + square(860 - y));
        return (int) (distance1 / (1 + Math.sqrt(Math.abs(Math.sin(distance2 / 115)))) / 200);
    }

    @Override
    int blue(int x, int y) {
        double distance1 = 1 + Math.sqrt(square(180.0 - x) + square(100 - y));
        double distance2 = Math.sqrt(square(503.0 - x) + square(103 - y));
        return (int) (distance1 / (1 + Math.sqrt(Math.abs(Math.sin(distance2 / 115)))) / 200);
    }
}

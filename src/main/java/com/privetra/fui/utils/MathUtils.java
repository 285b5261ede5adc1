package com.privetra.fui.utils;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.Random;

public class MathUtils {

    /**
     * 判断两个浮点数是否相等
     */
    public static boolean isNearlyEqual(double a, double b) {
        return Math.abs(a - b) < 1e-6;
    }

    public static boolean isNearlyEqual(float a, float b) {
        return Math.abs(a - b) < 1e-6;
    }


    private static Random random = new Random();

    // 产生给定范围内的随机数
    public static int randomIntInRange(int a, int b) {
        // The upper bound is exclusive; a equal to b makes nextInt(0) throw
        // IllegalArgumentException.
        return Math.min(a, b) + random.nextInt(Math.abs(a - b));
    }

    // 随机生成一个小于point的整数
    public static int randomInt(int point) {
        return random.nextInt(point);
    }

    // 在a, b范围内产生一个随机数
    public static float randomFloatInRange(float a, float b) {
        return Math.min(a, b) + random.nextFloat() * Math.abs(a - b);
    }

    public static float randomFloat(float range) {
        return random.nextFloat() * range;
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    public static int roundToInt(double floatValue) {
        return (int) Math.round(floatValue);
    }

    public static Point toPoint(PointF touchPointF) {
        return new Point(roundToInt(touchPointF.x), roundToInt(touchPointF.y));
    }

    // 限定value再min和max之间
    public static float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Returns an interpolation parameter  by linearly interpolating between start and end
     * values to produce value (percentage)
     */
    public static float inverseLerp(float start, float end, float value) {
        float extent = end - start;
        if (extent == 0) {
            throw new IllegalArgumentException("Can't reverse interpolate with domain size of 0");
        }

        return (value - start) / extent;
    }

    /**
     * Returns a value that is linearly interpolated between start and end, depending on the specified
     * fraction (interpolant).
     */
    public static float lerp(float start, float end, float fraction) {
        return start + fraction * (end - start);
    }

    public static int floorToEven(int i) {
        // Clears the low bit: 7 becomes 6, and -3 becomes -4 (rounds toward negative infinity).
        return i & ~1;
    }

    public static int roundUpToMultipleOfFour(int stride) {
        // Rounds up to the next multiple of four: 5 becomes 8 and 6 becomes 8.
        return (stride + 3) & ~3;
    }
}

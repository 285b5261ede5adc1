package com.privetra.fui.utils;

/**
 * Animation durations in milliseconds, each multiplied by speedScale. The number in a method name
 * is the unscaled value.
 */
public class AnimationConfig {

    /**
     * Global and mutable. A change affects every duration read afterwards, but not animations that
     * already took their value.
     */
    public static int speedScale = 1;

    /**
     * Switches between normal speed (1) and five times slower (5) and returns the new scale. For
     * example, scaledDuration600 goes from 600 to 3000.
     */
    public static int toggleSpeedScale() {
        speedScale = speedScale == 1 ? 5 : 1;
        return speedScale;
    }

    public static int scaledDuration200() {
        return speedScale * 200;
    }

    /**
     * Each Alt variant returns the same product as its base method. The methods are separate, so
     * changing one leaves the others as they are.
     */
    public static int scaledDuration200Alt() {
        return speedScale * 200;
    }

    public static int scaledDuration1200() {
        return speedScale * 1200;
    }

    public static int scaledDuration1200Alt() {
        return speedScale * 1200;
    }

    public static int scaledDuration300() {
        return speedScale * 300;
    }

    public static int scaledDuration2000() {
        return speedScale * 2000;
    }

    public static int scaledDuration1000() {
        return speedScale * 1000;
    }

    public static int scaledDuration2000Alt() {
        return speedScale * 2000;
    }

    public static int scaledDuration1000Alt() {
        return speedScale * 1000;
    }

    public static int scaledDuration1000Alt2() {
        return speedScale * 1000;
    }

    public static int scaledDuration2000Alt2() {
        return speedScale * 2000;
    }

    public static int scaledDuration5000() {
        return speedScale * 5000;
    }

    public static int scaledDuration700() {
        return speedScale * 700;
    }

    public static int scaledDuration500() {
        return speedScale * 500;
    }

    public static int scaledDuration300Alt() {
        return speedScale * 300;
    }

    public static int scaledDuration1000Alt3() {
        return speedScale * 1000;
    }

    public static int scaledDuration200Alt2() {
        return speedScale * 200;
    }

    public static int scaledDuration200Alt3() {
        return speedScale * 200;
    }

    public static int scaledDuration100() {
        return speedScale * 100;
    }

    public static int scaledDuration300Alt2() {
        return speedScale * 300;
    }

    public static int scaledDuration350() {
        return speedScale * 350;
    }

    public static int scaledDuration625() {
        return speedScale * 625;
    }

    public static int scaledDuration200Alt4() {
        return speedScale * 200;
    }

    public static int scaledDuration400() {
        return speedScale * 400;
    }

    public static int scaledDuration300Alt3() {
        return speedScale * 300;
    }

    public static int scaledDuration300Alt4() {
        return speedScale * 300;
    }

    public static int scaledDuration300Alt5() {
        return speedScale * 300;
    }

    public static int scaledDuration500Alt() {
        return speedScale * 500;
    }

    public static int scaledDuration300Alt6() {
        return speedScale * 300;
    }

    public static int scaledDuration200Alt5() {
        return speedScale * 200;
    }

    public static int scaledDuration500Alt2() {
        return speedScale * 500;
    }

    public static int scaledDuration200Alt6() {
        return speedScale * 200;
    }

    public static int scaledDuration300Alt7() {
        return speedScale * 300;
    }

    public static int scaledDuration700Alt() {
        return speedScale * 700;
    }

    public static int scaledDuration100Alt() {
        return speedScale * 100;
    }

    /**
     * This is the largest value: 10000 * 5 = 50000, well within int range.
     */
    public static int scaledDuration10000() {
        return speedScale * 10000;
    }

    public static int scaledDuration300Alt8() {
        return speedScale * 300;
    }

    public static int scaledDuration4000() {
        return speedScale * 4000;
    }

    public static int scaledDuration500Alt3() {
        return speedScale * 500;
    }

    public static int scaledDuration3000() {
        return speedScale * 3000;
    }

    /**
     * This duration is used for the credit card flip.
     */
    public static int scaledDuration600() {
        return speedScale * 600;
    }

    public static int scaledDuration300Alt9() {
        return speedScale * 300;
    }

    public static int scaledDuration250() {
        return speedScale * 250;
    }

    public static int scaledDuration5000Alt() {
        return speedScale * 5000;
    }

    public static int scaledDuration200Alt7() {
        return speedScale * 200;
    }

    public static int scaledDuration150() {
        return speedScale * 150;
    }

    public static int scaledDuration500Alt4() {
        return speedScale * 500;
    }

    public static int scaledDuration300Alt10() {
        return speedScale * 300;
    }

    public static int scaledDuration3000Alt() {
        return speedScale * 3000;
    }

    public static int scaledDuration300Alt11() {
        return speedScale * 300;
    }

    public static int scaledDuration2000Alt3() {
        return speedScale * 2000;
    }

    public static int scaledDuration800() {
        return speedScale * 800;
    }
}

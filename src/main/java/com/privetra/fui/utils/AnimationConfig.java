/*
 * Holds a shared static speed multiplier and many duration getters, each returning a fixed base
 * times that multiplier. getAnimationBase toggles the multiplier between 1 and 5, so every
 * duration read afterwards changes together. The getters read the field at call time, so durations
 * already returned keep their old values.
 */
package com.privetra.fui.utils;

public class AnimationConfig {

    /**
     * Public and mutable; it starts at 1 and getAnimationBase only ever sets 1 or 5, though any
     * code may assign it directly.
     */
    public static int speedScale = 1;

    public static int getAnimationBase() {
        // Each call flips the value and returns the new one: the first call returns 5, the second
        // returns 1.
        speedScale = speedScale == 1 ? 5 : 1;
        return speedScale;
    }

    public static int fadeDuration() {
        // 200 at scale 1, 1000 at scale 5.
        return speedScale * 200;
    }

    public static int getAnimDuration() {
        // Same base as fadeDuration but a separate method, so editing one base leaves the other
        // unchanged.
        return speedScale * 200;
    }

    public static int scaledDuration1200() {
        return speedScale * 1200;
    }

    public static int scaledDuration1200Alt() {
        return speedScale * 1200;
    }

    public static int getDefaultDuration() {
        return speedScale * 300;
    }

    public static int getFrameDuration() {
        // 2000, or 10000 at scale 5.
        return speedScale * 2000;
    }

    public static int getBrokenDuration() {
        return speedScale * 1000;
    }

    public static int scaledDuration2000Alt() {
        return speedScale * 2000;
    }

    public static int getHintDelay() {
        return speedScale * 1000;
    }

    public static int scaledDuration1000Alt2() {
        return speedScale * 1000;
    }

    public static int scaledDuration2000Alt2() {
        return speedScale * 2000;
    }

    public static int getHintIntervalDelay() {
        // 5000, or 25000 at scale 5.
        return speedScale * 5000;
    }

    public static int getHintAnimationDuration() {
        return speedScale * 700;
    }

    public static int colorDuration() {
        return speedScale * 500;
    }

    public static int getFadeDuration() {
        return speedScale * 300;
    }

    public static int scaledDuration1000Alt3() {
        return speedScale * 1000;
    }

    public static int getScaleDuration() {
        return speedScale * 200;
    }

    public static int getStartDelay() {
        return speedScale * 200;
    }

    public static int getToggleDelay() {
        return speedScale * 100;
    }

    public static int getBounceDuration() {
        return speedScale * 300;
    }

    public static int getGalleryTransitionDuration() {
        // 350, or 1750 at scale 5.
        return speedScale * 350;
    }

    public static int getRippleDuration() {
        // 625, or 3125 at scale 5.
        return speedScale * 625;
    }

    public static int scaledDuration200Alt4() {
        return speedScale * 200;
    }

    public static int getRevealDuration() {
        return speedScale * 400;
    }

    public static int getDuration() {
        return speedScale * 300;
    }

    public static int getSharedElementDuration() {
        return speedScale * 300;
    }

    public static int getTransitionDuration() {
        return speedScale * 300;
    }

    public static int getFlyDuration() {
        return speedScale * 500;
    }

    public static int scaledDuration300Alt6() {
        return speedScale * 300;
    }

    public static int scaledDuration200Alt5() {
        return speedScale * 200;
    }

    public static int getStickerDuration() {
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

    public static int scaledDuration10000() {
        // The largest base: 10000, or 50000 at scale 5, well within int range, so none of these
        // products can overflow.
        return speedScale * 10000;
    }

    public static int scaledDuration300Alt8() {
        return speedScale * 300;
    }

    public static int scaledDuration4000() {
        // 4000, or 20000 at scale 5.
        return speedScale * 4000;
    }

    public static int scaledDuration500Alt3() {
        return speedScale * 500;
    }

    public static int getHintShowDuration() {
        return speedScale * 3000;
    }

    public static int scaledDuration600() {
        // Used for the card flip: 600, or 3000 at scale 5.
        return speedScale * 600;
    }

    public static int scaledDuration300Alt9() {
        return speedScale * 300;
    }

    public static int getSlideDuration() {
        // 250, or 1250 at scale 5.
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
        // 800, or 4000 at scale 5.
        return speedScale * 800;
    }
}

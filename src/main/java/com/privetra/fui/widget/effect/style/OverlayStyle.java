package com.privetra.fui.widget.effect.style;

import android.animation.Animator;
import android.view.View;

/**
 * How OverlayView takes a picture away: the animation of the picture's copy.
 */
public abstract class OverlayStyle {

    public abstract Animator createAnimator(View picture);

    /**
     * The wait (ms) before the animation starts.
     */
    public long getStartDelay() {
        return 0;
    }
}

package com.privetra.fui.widget.effect.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The picture shrinks to nothing as it fades.
 */
public class EffectOne extends RandomEffect {

    @Override
    public Animator createAnimator(View picture) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(picture, View.SCALE_X, 1f, 0f),
                ObjectAnimator.ofFloat(picture, View.SCALE_Y, 1f, 0f),
                ObjectAnimator.ofFloat(picture, View.ALPHA, 1f, 0f));
        set.setDuration(500);
        return set;
    }
}

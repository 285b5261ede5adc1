package com.privetra.fui.widget.effect.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * The picture tips over and falls off the bottom of the screen.
 */
public class EffectTwo extends RandomEffect {

    @Override
    public Animator createAnimator(View picture) {
        AnimatorSet set = new AnimatorSet();
        float drop = picture.getResources().getDisplayMetrics().heightPixels;
        set.playTogether(ObjectAnimator.ofFloat(picture, View.TRANSLATION_Y, picture.getTranslationY(),
                picture.getTranslationY() + drop),
                ObjectAnimator.ofFloat(picture, View.ROTATION, 0f, 30f));
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(700);
        return set;
    }
}

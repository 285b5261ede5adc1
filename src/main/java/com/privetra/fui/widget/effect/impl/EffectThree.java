package com.privetra.fui.widget.effect.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The picture slides out to the left as it fades.
 */
public class EffectThree extends RandomEffect {

    @Override
    public Animator createAnimator(View picture) {
        AnimatorSet set = new AnimatorSet();
        float width = picture.getResources().getDisplayMetrics().widthPixels;
        set.playTogether(ObjectAnimator.ofFloat(picture, View.TRANSLATION_X, picture.getTranslationX(),
                picture.getTranslationX() - width),
                ObjectAnimator.ofFloat(picture, View.ALPHA, 1f, 0f));
        set.setDuration(600);
        return set;
    }
}

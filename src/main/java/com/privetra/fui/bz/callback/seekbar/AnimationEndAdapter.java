package com.privetra.fui.bz.callback.seekbar;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing; callers override the ones they need.
 */
public abstract class AnimationEndAdapter extends AnimatorListenerAdapter {
}

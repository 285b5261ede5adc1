package com.privetra.fui.widget.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.List;

/**
 * Runs one pass of a transition: moves the progress of every holder from one end to the other
 * over the duration and tells the listener.
 */
class TransitionUpdater {

  private final ValueAnimator animator;

  TransitionUpdater(final Transition transition, final List<TransitionHolder> holders,
      final boolean back, long duration, final TransitionListener listener, final Runnable onEnd) {
    animator = back ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
    animator.setDuration(duration);
    animator.addUpdateListener(animation -> {
      float percent = (float) animation.getAnimatedValue();
      for (TransitionHolder holder : holders) {
        holder.update(animation.getCurrentPlayTime(), percent);
      }
      if (listener != null) {
        listener.onProgress(transition, back, percent);
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        for (TransitionHolder holder : holders) {
          holder.stop(false);
        }
        onEnd.run();
        if (listener != null) {
          listener.onComplete(transition, back);
          listener.onFinish(back);
        }
      }
    });
    for (TransitionHolder holder : holders) {
      holder.setUpdater(this);
    }
  }

  void start() {
    animator.start();
  }

  /**
   * Stops at once; the end is still reported.
   */
  void cancel() {
    animator.end();
  }
}

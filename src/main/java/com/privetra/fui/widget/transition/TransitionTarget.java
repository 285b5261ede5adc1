package com.privetra.fui.widget.transition;

/**
 * target driven by a transition.
 */
public interface TransitionTarget {

  /**
   * the method of transition start.
   */
  void start();

  /**
   * set transition progress.
   * 
   * @param timeMs the time of this update.
   * @param percent the progress.
   */
  void update(long timeMs, float percent);

  /**
   * when it over, call this.
   * 
   * @param bitmapRecycle if recycle the bitmap.
   */
  void stop(boolean bitmapRecycle);

}

package com.privetra.fui.widget.transition;

/**
 * transition progress listener
 * 
 */
public interface TransitionListener {

  /**
   * the transition section is complete.
   * 
   * @param success true if complete ok, false if unsuccess.
   */
  void onComplete(Transition transition, boolean success);

  /**
   * finish method
   * 
   * @param success complete ok or not
   */
  void onFinish(boolean success);

  /**
   * do not do sth big here
   * 
   * @param transition the transition
   * @param success complete ok or not
   * @param percent the percent of the transition
   */
  void onProgress(Transition transition, boolean success, float percent);
}

/*
 * Every callback ignores its arguments and returns. TransitionManager accepts it as the optional
 * caller listener and subclasses it for its forwarding wrapper.
 */
package com.privetra.fui.widget.transition;

/**
 * empty listener, so that only the needed methods have to be overridden.
 * 
 */
public class TransitionListenerAdapter implements TransitionListener {
  @Override
  public void onComplete(Transition transition, boolean success) {
    // do nothing
  }

  @Override
  public void onFinish(boolean success) {
    // do nothing
  }

  @Override
  public void onProgress(Transition transition, boolean success, float percent) {
    // do nothing
  }
}

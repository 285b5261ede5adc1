/*
 * Hook handed a TransitionHolder so the caller can set up its view, for example through
 * setTransView.
 */
package com.privetra.fui.widget.transition;

/**
 * set transView.
 */
public interface PrepareCallback {
  void onPrepare(TransitionHolder holder);

}

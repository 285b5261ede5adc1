package com.privetra.fui.widget.verticaledittext;

import android.view.MotionEvent;

public interface VerticalEditCallback {
  /**
   * Called after the text has changed.
   */
  void onTextEdited();


  /**
   * @param event motion event
   * @return true: edittext don't process this event, false: process event normally
   */
  boolean onEditTouch(MotionEvent event);
}

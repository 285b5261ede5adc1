/*
 * Used right after startActivity and finish in TransitionManager to suppress the system window
 * animation; a null activity is ignored.
 */
package com.privetra.fui.widget.transition;

import android.app.Activity;

/**
 * transition activity utils
 * 
 */
public class ActivityUtils {
  // disables the pending transition animation of an activity.
  public static void noAnimation(Activity activity) {
    if (null != activity) {
      activity.overridePendingTransition(0, 0);
    }
  }
}

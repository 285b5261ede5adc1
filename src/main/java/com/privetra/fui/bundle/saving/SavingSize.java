package com.privetra.fui.bundle.saving;

import android.graphics.Rect;
import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Photo area inside the whole output, with the whole width and height stored beside it.
 */
@Keep
public class SavingSize implements Serializable{

  /**
   * Rect is stored as given, so later changes to the caller's Rect are shared.
   */
  public Rect photoRect;

  public int wholeWidth;

  public int wholeHeight;

  public SavingSize(Rect photoRect, int wholeWidth, int wholeHeight) {
    this.photoRect = photoRect;
    this.wholeWidth = wholeWidth;
    this.wholeHeight = wholeHeight;
  }

  @Override
  public String toString() {
    return "";
  }
}

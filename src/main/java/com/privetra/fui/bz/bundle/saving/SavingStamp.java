package com.privetra.fui.bz.bundle.saving;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Stamp placed at a position, with the shown index and an end point.
 */
public class SavingStamp implements Serializable {
  public int position;

  public int showIndex;

  public PointF end;

  public SavingStamp(int position, int showIndex, PointF end) {
    this.position = position;
    this.showIndex = showIndex;
    this.end = end;
  }

  @Override
  public String toString() {
    return "SavingStamp{" +
        "position=" + position +
        ", showIndex=" + showIndex +
        ", end=" + end +
        '}';
  }
}

package com.privetra.fui.bz.bundle.saving;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Bitmap placed at a position, with its file path and end point.
 */
class SavingPositionBitmap implements Serializable {
  public int position;

  public String imagePath;

  public PointF end;

  SavingPositionBitmap(int position, String imagePath, PointF end) {
    this.position = position;
    this.imagePath = imagePath;
    this.end = end;
  }
}

/*
 * Public sticker type over the package-private SavingPositionBitmap. It adds no fields, so its
 * stream form is the base class's custom one, and only toString differs.
 */
package com.privetra.fui.bz.bundle.saving;

import android.graphics.PointF;

public class SavingSticker extends SavingPositionBitmap {
  public SavingSticker(int position, String imagePath, PointF end) {
    super(position, imagePath, end);
  }

  @Override
  public String toString() {
    return "SavingSticker{" +
        "position=" + position +
        ", imagePath='" + imagePath + '\'' +
        ", end=" + end +
        '}';
  }
}

/*
 * Pairs a bitmap with an index. The bitmap is fixed at construction, while the index can be
 * reassigned through setIndex.
 */
package com.privetra.fui.bz.bundle.util;

import android.graphics.Bitmap;

public class IndexedBitmap {
  private int index;
  private final Bitmap bitmap;

  public IndexedBitmap(int index, Bitmap bitmap) {
    this.index = index;
    this.bitmap = bitmap;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}

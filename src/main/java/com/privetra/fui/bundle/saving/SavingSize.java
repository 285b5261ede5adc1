/*
 * Records a photo rectangle together with a whole width and height, using custom writeObject and
 * readObject so the object can be serialized even though it holds an android.graphics.Rect.
 */
package com.privetra.fui.bundle.saving;

import android.graphics.Rect;
import android.support.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@Keep
public class SavingSize implements Serializable{

  public Rect photoRect;

  public int wholeWidth;

  public int wholeHeight;

  public SavingSize(Rect photoRect, int wholeWidth, int wholeHeight) {
    this.photoRect = photoRect;
    this.wholeWidth = wholeWidth;
    this.wholeHeight = wholeHeight;
  }

  /** Rect is not Serializable, so the photo area is written as its four edges. */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // A null rect is written as a null array instead of being skipped, so the stream always starts
    // with one object and readObject can read it the same way every time.
    out.writeObject(photoRect == null ? null
        : new int[]{photoRect.left, photoRect.top, photoRect.right, photoRect.bottom});
    out.writeInt(wholeWidth);
    out.writeInt(wholeHeight);
  }

  /**
   * Must read in the order writeObject wrote: edge array, then width, then height. A null array
   * restores a null rect, and edges map back as left, top, right, bottom, so {10, 20, 110, 220}
   * becomes a 100 by 200 rect.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    int[] edges = (int[]) in.readObject();
    photoRect = edges == null ? null : new Rect(edges[0], edges[1], edges[2], edges[3]);
    wholeWidth = in.readInt();
    wholeHeight = in.readInt();
  }

  @Override
  public String toString() {
    return "";
  }
}

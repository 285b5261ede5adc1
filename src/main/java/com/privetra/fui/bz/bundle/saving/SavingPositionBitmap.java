/*
 * Serializable record of a position, an image path and an end point, with hand-written stream
 * methods that store the point as a float pair.
 */
package com.privetra.fui.bz.bundle.saving;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SavingPositionBitmap implements Serializable {
  public int position;

  public String imagePath;

  public PointF end;

  SavingPositionBitmap(int position, String imagePath, PointF end) {
    this.position = position;
    this.imagePath = imagePath;
    this.end = end;
  }

  /** PointF is not Serializable, so the end point is written as its coordinates. */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(position);
    out.writeObject(imagePath);
    out.writeObject(end == null ? null : new float[]{end.x, end.y});
  }

  /**
   * Reads the fields in exactly the order writeObject writes them, so changing one method alone
   * breaks streams written by the other. A null array restores end as null.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    position = in.readInt();
    imagePath = (String) in.readObject();
    float[] xy = (float[]) in.readObject();
    end = xy == null ? null : new PointF(xy[0], xy[1]);
  }
}

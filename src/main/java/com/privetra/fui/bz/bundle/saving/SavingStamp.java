/*
 * Serializable record of a stamp's position, shown index and end point, with custom stream methods
 * and a toString for logging.
 */
package com.privetra.fui.bz.bundle.saving;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SavingStamp implements Serializable {
  public int position;

  public int showIndex;

  public PointF end;

  public SavingStamp(int position, int showIndex, PointF end) {
    this.position = position;
    this.showIndex = showIndex;
    this.end = end;
  }

  /** PointF is not Serializable, so the end point is written as its coordinates. */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(position);
    out.writeInt(showIndex);
    out.writeObject(end == null ? null : new float[]{end.x, end.y});
  }

  /**
   * Must read the two ints and then the float array in the same order writeObject writes them. A
   * null array restores end as null, and an array [x, y] becomes a new PointF.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    position = in.readInt();
    showIndex = in.readInt();
    float[] xy = (float[]) in.readObject();
    end = xy == null ? null : new PointF(xy[0], xy[1]);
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

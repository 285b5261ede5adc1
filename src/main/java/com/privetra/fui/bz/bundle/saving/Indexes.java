/*
 * Holds five integer selection indices for background, watermark background, frame color, frame
 * type and matte, as a serializable value carried inside a Saving. Each one changes only through
 * its setter, and toString prints all five for logging.
 */
package com.privetra.fui.bz.bundle.saving;

import java.io.Serializable;

public class Indexes implements Serializable {
  /**
   * Every index starts at -1, so an index that was never set can be told apart from a stored index
   * of 0 or more.
   */
  private int backgroundColorIndex = -1;
  private int watermarkBgColorIndex = -1;
  private int frameColorIndex = -1;
  private int frameTypeIndex = -1;

  private int matteColorIndex = -1;

  public int getBackgroundColorIndex() {
    return backgroundColorIndex;
  }

  public void setBackgroundColorIndex(int backgroundColorIndex) {
    // Setters store the value as given, with no range check.
    this.backgroundColorIndex = backgroundColorIndex;
  }

  public int getWatermarkBgColorIndex() {
    return watermarkBgColorIndex;
  }

  public void setWatermarkBgColorIndex(int watermarkBgColorIndex) {
    this.watermarkBgColorIndex = watermarkBgColorIndex;
  }

  public int getFrameColorIndex() {
    return frameColorIndex;
  }

  public void setFrameColorIndex(int frameColorIndex) {
    this.frameColorIndex = frameColorIndex;
  }

  public int getFrameTypeIndex() {
    return frameTypeIndex;
  }

  public void setFrameTypeIndex(int frameTypeIndex) {
    this.frameTypeIndex = frameTypeIndex;
  }

  public int getMatteColorIndex() {
    return matteColorIndex;
  }

  public void setMatteColorIndex(int matteColorIndex) {
    this.matteColorIndex = matteColorIndex;
  }

  @Override
  public String toString() {
    return "Indexes{" +
        "backgroundColorIndex=" + backgroundColorIndex +
        ", watermarkBgColorIndex=" + watermarkBgColorIndex +
        ", frameColorIndex=" + frameColorIndex +
        ", frameTypeIndex=" + frameTypeIndex +
        ", matteColorIndex=" + matteColorIndex +
        '}';
  }
}

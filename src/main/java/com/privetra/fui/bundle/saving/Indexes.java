/*
 * Holds five selection indexes, each starting at -1 until its setter stores a value; the getter
 * and setter pairs do no range checks, so any int is accepted. It is Serializable so it can be
 * written out as the selectedIndex field of a Saving.
 */
package com.privetra.fui.bundle.saving;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Indexes implements Serializable{

  /**
   * Every index starts at -1 rather than Java's default 0, so an index that was never set does not
   * read as position 0.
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
    // Returns an empty string for every instance, so logging this object shows none of its fields.
    return "";
  }
}

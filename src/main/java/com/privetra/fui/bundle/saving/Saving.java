/*
 * Bundles one saved edit into a single Serializable object: a crop flag, shape and signature
 * strings, background and matte as IntString values, and the frame, label, stamp, selected indexes
 * and sizes. Java serialization walks every non-transient field, so each nested object written
 * here must itself be serializable.
 */
package com.privetra.fui.bundle.saving;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Saving implements Serializable{

  public boolean cropped;

  public String bitmapShape;

  public String signature;

  public IntString savingBackground;

  public SavingFrame savingFrame;

  public IntString savingMatte;

  public SavingLabel savingLabel;

  public SavingStamp savingStamp;

  public Indexes selectedIndex;

  public SavingSize savingSize;

  /**
   * Stores each argument by reference with no null checks or copying, so the nested objects stay
   * shared with the caller.
   */
  public Saving(boolean cropped, String bitmapShape, String signature,
      IntString savingBackground, SavingFrame savingFrame,
      IntString savingMatte, SavingLabel savingLabel, SavingStamp savingStamp,
      Indexes selectedIndex, SavingSize savingSize) {
    this.cropped = cropped;
    this.bitmapShape = bitmapShape;
    this.signature = signature;
    this.savingBackground = savingBackground;
    this.savingFrame = savingFrame;
    this.savingMatte = savingMatte;
    this.savingLabel = savingLabel;
    this.savingStamp = savingStamp;
    this.selectedIndex = selectedIndex;
    this.savingSize = savingSize;
  }

  @Override
  public String toString() {
    return "";
  }
}

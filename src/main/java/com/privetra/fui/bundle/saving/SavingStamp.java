/*
 * Serializable stamp settings, made of a boolean type flag, the stamp text and a float scale, all
 * stored as given by the constructor; toString returns an empty string.
 */
package com.privetra.fui.bundle.saving;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SavingStamp implements Serializable{

  public boolean stampType;

  public String stampText;

  public float stampScale;

  public SavingStamp(boolean stampType, String stampText, float stampScale) {
    this.stampType = stampType;
    this.stampText = stampText;
    this.stampScale = stampScale;
  }

  @Override
  public String toString() {
    return "";
  }
}

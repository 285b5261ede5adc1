/*
 * Serializable record of a frame choice, made of two int type codes, a name and a color, stored as
 * given by the constructor; toString returns an empty string.
 */
package com.privetra.fui.bundle.saving;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SavingFrame implements Serializable{

  public int majorType;

  public int subType;

  public String name;

  public int color;

  public SavingFrame(int majorType, int subType, String name, int color) {
    this.majorType = majorType;
    this.subType = subType;
    this.name = name;
    this.color = color;
  }

  @Override
  public String toString() {
    return "";
  }
}

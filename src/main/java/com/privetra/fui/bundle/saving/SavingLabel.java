/*
 * Serializable pair of label text and color, set by the constructor but left public and mutable;
 * toString returns an empty string.
 */
package com.privetra.fui.bundle.saving;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SavingLabel implements Serializable{

  public String content;
  public int color;

  public SavingLabel(String content, int color) {
    this.content = content;
    this.color = color;
  }

  @Override
  public String toString() {
    return "";
  }
}

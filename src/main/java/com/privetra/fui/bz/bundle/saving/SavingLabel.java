/*
 * Serializable record of a label's visibility flag, text content and color, filled by the
 * constructor and printed by toString.
 */
package com.privetra.fui.bz.bundle.saving;

import java.io.Serializable;

public class SavingLabel implements Serializable {
  public boolean show;

  public String content;

  public int color;

  public SavingLabel(boolean show, String content, int color) {
    this.show = show;
    this.content = content;
    this.color = color;
  }

  @Override
  public String toString() {
    return "SavingLabel{" +
        "show=" + show +
        ", content='" + content + '\'' +
        ", color=" + color +
        '}';
  }
}

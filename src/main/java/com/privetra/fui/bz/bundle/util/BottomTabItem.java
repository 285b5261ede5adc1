/*
 * Tab entry holding an icon, text, index, selection flag and icon resource. The index starts at
 * -1, and toString returns "null" when the text is unset.
 */
package com.privetra.fui.bz.bundle.util;

import android.graphics.drawable.Drawable;

import com.privetra.fui.main.bottom.BottomEntry;

public class BottomTabItem extends BottomEntry {
  public Drawable icon;

  public CharSequence text;

  public int index = -1;

  public boolean selected;

  public int iconRes;

  @Override
  public String toString() {
    return text == null ? "null" : text.toString();
  }
}

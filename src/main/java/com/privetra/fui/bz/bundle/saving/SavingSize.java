/*
 * Records a photo rectangle inside a whole canvas size and converts it to and from a six-part
 * ';'-separated signature.
 */
package com.privetra.fui.bz.bundle.saving;

import android.graphics.Rect;

import com.privetra.fui.utils.UiUtils;

import java.io.Serializable;

public class SavingSize implements Serializable {
  public Rect photoRect;

  public int wholeWidth;

  public int wholeHeight;

  public SavingSize(boolean ajustCenter, Rect photoRect, int width, int height) {
    wholeWidth = width;
    wholeHeight = height;

    // Centering moves a copy so the photo's center lands on the canvas center, using integer
    // halves. For example, width 100, height 80 and rect (10,10,30,30) give dx = 50 - 20 = 30 and
    // dy = 40 - 20 = 20, so the result is (40,30,60,50).
    if (ajustCenter) {
      int dx = width / 2 - photoRect.centerX();
      int dy = height / 2 - photoRect.centerY();
      Rect temp = new Rect(photoRect);
      temp.offset(dx, dy);
      this.photoRect = temp;
    } else {
      // Without centering, the caller's Rect is stored by reference, so later changes to it show
      // up here.
      this.photoRect = photoRect;
    }
  }

  public SavingSize(Rect photoRect, int width, int height) {
    this(false, photoRect, width, height);
  }

  public String getSignature() {
    return UiUtils.joinWithSeparator(';', photoRect.left, photoRect.top,
        photoRect.right, photoRect.bottom, wholeWidth, wholeHeight);
  }

  public static SavingSize parser(String input) {
    if (input == null) {
      return null;
    }

    String[] pairs = input.split(String.valueOf(';'), -1);
    if (pairs.length != 6) {
      return null;
    }

    Rect rect = new Rect(UiUtils.parseIntOrDefault(pairs[0]),
        UiUtils.parseIntOrDefault(pairs[1]), UiUtils.parseIntOrDefault(pairs[2]),
        UiUtils.parseIntOrDefault(pairs[3]));
    int width = UiUtils.parseIntOrDefault(pairs[4]);
    int height = UiUtils.parseIntOrDefault(pairs[5]);
    return new SavingSize(rect, width, height);
  }

  @Override
  public String toString() {
    return "SavingSize{" +
        "photoRect=" + photoRect +
        ", wholeWidth=" + wholeWidth +
        ", wholeHeight=" + wholeHeight +
        '}';
  }
}

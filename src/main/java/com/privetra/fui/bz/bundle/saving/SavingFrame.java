/*
 * Extends IntString with a major and a minor type, and writes all four values as one ';'-separated
 * signature.
 */
package com.privetra.fui.bz.bundle.saving;

import com.privetra.fui.utils.UiUtils;

public class SavingFrame extends IntString {
  public int majorType;
  public int subType;

  /**
   * The argument order ends with name and then color, while the signature order ends with color
   * and then name.
   */
  public SavingFrame(int majorType, int subType, String name, int color) {
    super(color, name);
    this.majorType = majorType;
    this.subType = subType;
  }

  @Override
  public String getSignature() {
    // Unlike IntString, this writes the full name. For example, "1;3;255;oak" parses back to
    // majorType 1, subType 3, color 255 and name "oak".
    return UiUtils.joinWithSeparator(';', majorType, subType, color, name);
  }

  public static SavingFrame parser(String input) {
    if (input == null) {
      return null;
    }

    String[] pairs = input.split(String.valueOf(';'), -1);
    if (pairs.length != 4) {
      return null;
    }

    int majorType = UiUtils.parseIntOrDefault(pairs[0]);
    int subType = UiUtils.parseIntOrDefault(pairs[1]);
    int color = UiUtils.parseIntOrDefault(pairs[2]);
    String name = pairs[3];
    return new SavingFrame(majorType, subType, name, color);
  }

  @Override
  public String toString() {
    return "SavingFrame{" +
        "majorType=" + majorType +
        ", subType=" + subType +
        ", color=" + color +
        ", name='" + name + '\'' +
        '}';
  }
}

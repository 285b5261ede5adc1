/*
 * Pairs a color int with a name and converts the pair to and from a semicolon-separated signature
 * string.
 */
package com.privetra.fui.bz.bundle.saving;

import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.UiUtils;

import java.io.Serializable;

public class IntString implements Serializable {
  public int color;
  public String name;

  public IntString(int color, String name) {
    this.color = color;
    this.name = name;
  }

  public String getSignature() {
    // Writes the color first and then the name reduced by FileUtils.getBaseName, in the order
    // parser reads them back.
    return UiUtils.joinWithSeparator(';', color, FileUtils.getBaseName(name));
  }

  public static IntString parser(String input) {
    if (input == null) {
      return null;
    }

    // A limit of -1 keeps trailing empty parts, so "255;" yields two parts with an empty name,
    // while a name containing ';' yields more than two parts and returns null.
    String[] pairs = input.split(String.valueOf(';'), -1);
    if (pairs.length != 2) {
      return null;
    }

    int color = UiUtils.parseIntOrDefault(pairs[0]);
    String name = pairs[1];
    return new IntString(color, name);
  }

  @Override
  public String toString() {
    return "IntString{" +
        "color=" + color +
        ", name='" + name + '\'' +
        '}';
  }
}

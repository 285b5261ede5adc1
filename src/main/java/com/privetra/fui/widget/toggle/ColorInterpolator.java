package com.privetra.fui.widget.toggle;

import android.graphics.Color;

/**
 * Utility class to interpolate between two colors.
 */

public class ColorInterpolator {
  public enum Direction {
    LEFT,

    LEFT_TO_RIGHT,

    RIGHT,

    RIGHT_TO_LEFT,
  }

  /**
   * Determines the spectrum used to interpolate between the start and end colors.
   */
  public enum InterpolationMode {
    /**
     * Interpolates each ARGB channel of the {@link Color} separately.
     */
    RGB,

    /**
     * Transforms {@link Color} instances into HSV space with hue and saturation as cartesian
     * coordinates, and then interpolates that triplet.
     */
    HSV,
  }

  /**
   * Blends two color values based on an interpolation mode.
   *
   * @param fromColor A ARGB color.
   * @param toColor   A ARGB color.
   * @param pref      The fraction of the interpolation.
   * @param mode      The interpolation mode.
   */
  static int blendColors(int fromColor, int toColor, float pref, InterpolationMode mode) {
    // Each channel is truncated toward zero after scaling, so pref 0 returns fromColor exactly
    // while pref 1 reaches toColor. For example, red 10 to 20 at pref 0.55 gives 10 + (int) 5.5 =
    // 15.
    if (mode.equals(InterpolationMode.RGB)) {
      int a = Color.alpha(fromColor) + (int) ((Color.alpha(toColor)
          - Color.alpha(fromColor)) * pref);
      int r = Color.red(fromColor) + (int) ((Color.red(toColor) - Color.red(fromColor)) * pref);
      int g = Color.green(fromColor) + (int) ((Color.green(toColor) - Color.green(fromColor))
          * pref);
      int b = Color.blue(fromColor) + (int) ((Color.blue(toColor) - Color.blue(fromColor)) * pref);
      return Color.argb(a, r, g, b);
    } else if (mode.equals(InterpolationMode.HSV)) {
      final float[] fromCartesianHsv = toCartesianHsv(fromColor);
      final float[] toCartesianHsv = toCartesianHsv(toColor);
      return blendCartesianHsv(fromCartesianHsv, toCartesianHsv, pref);
    }

    // Reached only for a mode other than RGB or HSV, and returns fully transparent black. A null
    // mode throws before this point.
    return 0;
  }

  /**
   * Translates a color into a set of {@code (x, y, value)} values.
   */
  static float[] toCartesianHsv(int argbColor) {
    float[] hsv = new float[3];
    Color.colorToHSV(argbColor, hsv);
    float[] cartesianHsv = new float[3];
    // Hue is in degrees, so 180 becomes pi radians. Saturation is the radius, so hues on either
    // side of 0/360 blend across the short way rather than sweeping through the whole wheel.
    double radian = 3.141592653589793 * hsv[0] / 180.0;
    cartesianHsv[0] = hsv[1] * (float) Math.cos(radian);
    cartesianHsv[1] = hsv[1] * (float) Math.sin(radian);
    cartesianHsv[2] = hsv[2];
    return cartesianHsv;
  }

  /**
   * Interpolates two cartesian HSV colors and returns the ARGB color.
   */
  static int blendCartesianHsv(float[] cartesianHsv1, float[] cartesianHsv2, float pref) {
    float[] interpolatedHsv = new float[3];
    // Each coordinate is blended linearly, and alpha is not carried through the cartesian form.
    interpolatedHsv[0] = (cartesianHsv1[0] + ((cartesianHsv2[0] - cartesianHsv1[0]) * pref));
    interpolatedHsv[1] = (cartesianHsv1[1] + ((cartesianHsv2[1] - cartesianHsv1[1]) * pref));
    interpolatedHsv[2] = (cartesianHsv1[2] + ((cartesianHsv2[2] - cartesianHsv1[2]) * pref));

    float[] hsv = new float[3];
    hsv[1] = (float) Math.sqrt((interpolatedHsv[0] * interpolatedHsv[0]) + (interpolatedHsv[1]
        * interpolatedHsv[1]));
    // Near the origin the hue is undefined, so it is forced to 0 to avoid dividing by a near-zero
    // radius.
    hsv[0] = hsv[1] < 0.001f
        ? 0.0f
        : (float) (Math.atan2(interpolatedHsv[1] / hsv[1], interpolatedHsv[0] / hsv[1]) * 180.0
            / 3.141592653589793);
    // atan2 returns values in -180..180, which are shifted here into 0..360 for HSVToColor.
    if (hsv[0] < 0) {
      hsv[0] += 360;
    }
    hsv[2] = interpolatedHsv[2];
    // The result is always opaque because HSVToColor is given no alpha.
    return Color.HSVToColor(hsv);
  }
}

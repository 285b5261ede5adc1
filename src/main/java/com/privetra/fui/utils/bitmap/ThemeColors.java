/*
 * Declares one shared constant, the default color, opaque RGB 208, 208, 255.
 */
package com.privetra.fui.utils.bitmap;

import android.graphics.Color;

public interface ThemeColors {
	int DEFAULT_COLOR = Color.rgb(208, 208, 255);
}

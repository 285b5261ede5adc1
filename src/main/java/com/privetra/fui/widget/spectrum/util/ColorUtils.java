package com.privetra.fui.widget.spectrum.util;

import android.content.Context;
import android.graphics.Color;

import com.privetra.fui.utils.loglib.compare.PrefStore;

/**
 * The colour spectrum offered in the editor and helpers for its colours.
 */
public final class ColorUtils {

    private static final int COUNT = 24;
    private static final int[] FLAT = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688,
            0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    private ColorUtils() {
    }

    /**
     * True when the colour setting is on (PrefStore keeps 2 for on, 3 for off).
     */
    public static boolean getColorTypeFlag(Context context) {
        return PrefStore.getColorType(context) == 2;
    }

    /**
     * The spectrum is a gradient of hues when the colour setting is on.
     */
    public static boolean useGradient(Context context) {
        return getColorTypeFlag(context);
    }

    /**
     * With gradient, COUNT hues evenly round the colour wheel; else a fixed set of flat colours.
     */
    public static int[] getColors(Context context, boolean gradient) {
        if (!gradient) {
            return FLAT.clone();
        }
        int[] colors = new int[COUNT];
        for (int i = 0; i < COUNT; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / COUNT, 1f, 1f});
        }
        return colors;
    }

    /**
     * Whether the colour, drawn with the given alpha (0-255) over white, looks dark.
     */
    public static boolean isDark(int color, int alpha) {
        float a = alpha / 255f;
        double r = Color.red(color) * a + 255 * (1 - a);
        double g = Color.green(color) * a + 255 * (1 - a);
        double b = Color.blue(color) * a + 255 * (1 - a);
        return 0.299 * r + 0.587 * g + 0.114 * b < 128;
    }

    /**
     * The colour with its alpha replaced by the given one (0-255).
     */
    public static int applyAlpha(int alpha, int color) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}

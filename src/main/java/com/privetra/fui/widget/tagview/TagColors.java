package com.privetra.fui.widget.tagview;

import android.graphics.Color;

/**
 * The colours of tags and labels: a theme colour and a palette, as RRGGBB hex, made into ARGB
 * ints with the alpha each use asks for.
 */
public final class TagColors {

    private static final String THEME = "00BCD4";
    private static final String DEFAULT = "FF9800";
    private static final String[] PALETTE = {"F44336", "E91E63", "9C27B0", "3F51B5", "2196F3",
            "00BCD4", "009688", "4CAF50", "CDDC39", "FFC107", "FF9800", "795548"};
    private static int next;

    private TagColors() {
    }

    /**
     * The theme colour under the given alpha, two hex digits ("FF" is opaque).
     */
    public static int parseColor(String alpha) {
        return Color.parseColor("#" + alpha + THEME);
    }

    public static int getThemeColor() {
        return parseColor("FF");
    }

    public static int getDefaultColor() {
        return Color.parseColor("#FF" + DEFAULT);
    }

    /**
     * A pale tint of the theme colour, for backgrounds behind images.
     */
    public static int defaultBgColor() {
        return parseColor("33");
    }

    /**
     * The palette's colours in turn, opaque.
     */
    public static synchronized int nextColor() {
        String color = PALETTE[next];
        next = (next + 1) % PALETTE.length;
        return Color.parseColor("#FF" + color);
    }
}

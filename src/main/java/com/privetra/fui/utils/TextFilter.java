package com.privetra.fui.utils;

/**
 * Cleans text typed for a stamp: line breaks, other control characters and characters outside the
 * basic plane (emoji), which the stamp fonts cannot draw, are dropped, and the ends are trimmed.
 */
public class TextFilter {
    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c) && !Character.isSurrogate(c)) {
                out.append(c);
            }
        }
        return out.toString().trim();
    }
}

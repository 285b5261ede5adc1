package com.privetra.fui.utils;

/**
 * Cleans text typed for a stamp: the stamp draws one run of glyphs, so white space, line breaks
 * and emoji (supplementary characters) are left out.
 */
public class TextFilter {

    public static String filter(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSurrogate(c)) sb.append(c);
        }
        return sb.toString();
    }
}

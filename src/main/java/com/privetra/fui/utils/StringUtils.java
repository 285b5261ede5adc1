package com.privetra.fui.utils;

/**
 * Checks user text before it is sent: the server stores only characters of the Basic
 * Multilingual Plane, so emoji and other supplementary characters are refused.
 */
public class StringUtils {

    /** Multi-line text (comments): valid when it has no supplementary characters. */
    public static boolean isValidContent(String text) {
        if (text == null) return true;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isSurrogate(text.charAt(i))) return false;
        }
        return true;
    }

    /** Single-line text (names, titles): valid content without line breaks. */
    public static boolean isValid(String text) {
        return isValidContent(text) && (text == null || (text.indexOf('\n') < 0 && text.indexOf('\r') < 0));
    }
}

/*
 * Measures strings in half and full units, where ASCII digits, letters and , . + - count 0.5 and
 * every other code point counts 1, and cuts text to a width budget, adding ".." when it shortens.
 */
package com.privetra.fui.bz.social.view;

public class TextWidthUtils {

    /**
     * 文本的宽度
     * 数字、英文字母及 , . + - 宽度为0.5
     * 其他字符宽度为1
     */
    public static String truncateToWidth(String text, float allowWidth) {
        if (text == null) {
            return "";
        }

        if (allowWidth <= 0) {
            return "";
        }

        float current = 0;
        String result = "";
        int l = text.codePointCount(0, text.length());
        // The loop stops only after the width reaches the budget, so the kept prefix can
        // overshoot: "a中b" with budget 1 sums 0.5 then 1.5, keeps "a中" and returns "a中..".
        for (int index = 0; index < l && !(current >= allowWidth); ++index) {
            int letter = Character.codePointAt(text, text.offsetByCodePoints(0, index));
            if (isAllowedChar(letter)) {
                current += 0.5;
            } else {
                current += 1;
            }
            // Slicing by code-point offset keeps surrogate pairs whole.
            result = text.substring(0, text.offsetByCodePoints(0, index + 1));
        }

        // Equal lengths mean every character fit, so no suffix is added.
        if (text.length() == result.length()) {
            return result;
        }

        return result + "..";
    }

    public static float measureWidth(String text) {
        if (text == null || "".equals(text)) {
            return 0;
        }

        float current = 0;
        int l = text.codePointCount(0, text.length());
        for (int index = 0; index < l; ++index) {
            int letter = Character.codePointAt(text, text.offsetByCodePoints(0, index));
            if (isAllowedChar(letter)) {
                current += 0.5;
            } else {
                current += 1;
            }
        }

        return current;
    }


    public static String toUnicodeEscape(String unicode) {
        StringBuffer res = new StringBuffer();

        for (int i = 0; i < unicode.length(); ++i) {
            // Works per UTF-16 char, so a character outside the BMP yields two escapes, one for
            // each surrogate.
            res.append("\\u" + String.format("%04x", (int) unicode.charAt(i)));
        }

        return res.toString();
    }


    private static boolean isAllowedChar(int c) {
        if ((c >= 0x30 && c <= 0x39) || (c >= 0x41 && c <= 0x5A) || (c >= 0x61 &&
                c <= 0x7A)) {
            return true;
        }

        if (c == 0x2c || //,
                c == 0x2e ||//.
                c == 0x2b ||// +
                c == 0x2d // -
        ) {
            return true;
        }

        return false;
    }
}

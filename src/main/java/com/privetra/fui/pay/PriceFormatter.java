/*
 * Turns integer prices into short display text and parses that text back, with zero for text that
 * does not parse.
 */
package com.privetra.fui.pay;

import java.text.DecimalFormat;

public class PriceFormatter {

    public static int discountPercent(int price) {
        float floatPrice = parseFloatOrZero(formatPrice(price));

        return (int) (floatPrice * 100);
    }

    // formats an amount in hundredths with at most one decimal
    public static String formatPrice(int price) {
        if (price < 10) {
            return "0";
        }

        // 1250 gives 125, then 12.5, shown as 12.5. 1200 gives 12.0, whose tenths digit is zero,
        // so it shows as 12. Any price under 10 shows as 0.
        float wan = price / 10f;
        double rawPrice = Math.round((double) wan) / 10d;
        double decimal = rawPrice * 10;
        if (decimal % 10 == 0) {
            return String.valueOf((int) rawPrice);
        }
        return new DecimalFormat("0.0").format(rawPrice);
    }

    public static float parseFloatOrZero(String value) {
        try {
            return Float.parseFloat(value);

        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

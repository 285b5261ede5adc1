/*
 * Helpers that classify integer month codes and turn them into display labels.
 */
package com.privetra.fui.net.entity.product;

import com.privetra.fui.pay.history.TimeUtils;

public class ProductLabels {

    /**
     * Day codes drop their 10000 offset and get a fixed suffix, so 10030 becomes 30 plus the
     * suffix. Any other code goes to TimeUtils.formatDuration.
     */
    public static String formatLabel(int month) {
        if (isDayCode(month)) {
            return (month - 10000) + "\u5929";
        }
        return TimeUtils.formatDuration(month);
    }

    public static boolean isDayCode(int month) {
        return month > 10000 && month < 20000;
    }

    public static boolean isValidMonth(int month) {
        return month <= 2016 && month >= 1;
    }

    public static boolean isLegacyCode(int month) {
        return month == 2016;
    }
}

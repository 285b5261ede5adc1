/*
 * Turns raw card input into display text: a card number laid into a four-group mask, and an expiry
 * clamped into month/year form. Both methods are static and keep no state.
 */
package com.privetra.fui.pay.widget.creditcard;

import java.util.Calendar;

public class CardFormatter {

    /**
     * 格式化信用卡号的方法
     */
    static String formatCardNumber(String text, String separator) {
        // Each X takes the next input character; slots left unfilled stay as a literal X, and
        // input beyond 16 characters is dropped.
        String pattern = "XXXX XXXX XXXX XXXX";
        String cleanString = text.replace(separator, "");

        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == 'X' && cleanString.length() > index) {
                sb.append(cleanString.charAt(index));
                index++;
            } else {
                sb.append(pattern.charAt(i));
            }
        }

        // Doubles every gap, so "12345678" gives "1234  5678  XXXX  XXXX".
        return sb.toString().replace(" ", "  ");
    }

    /**
     * 格式化有效期的方法
     */
    static String formatExpiry(String expiry) {
        String expiryFinal = expiry.replace("/", "");

        if (expiryFinal.length() >= 2) {
            String month = expiryFinal.substring(0, 2);
            try {
                // A month above 12 becomes "12" and a non-numeric one becomes "01", so "1525"
                // gives "12/25".
                int monthInt = Integer.parseInt(month);
                if (monthInt > 12) {
                    month = "12";
                }

            } catch (Exception e) {
                month = "01";
            }

            if (expiryFinal.length() >= 4) {
                String year = expiryFinal.substring(2, 4);
                // A non-numeric year is replaced by the last two digits of the current year.
                try {
                    Integer.parseInt(year);
                } catch (Exception e) {
                    // 获取到当前的年份
                    Calendar calendar = Calendar.getInstance();
                    // 截取到年份的后两位数
                    year = String.valueOf(calendar.get(Calendar.YEAR)).substring(2);
                }
                expiryFinal = month + "/" + year;

            } else if (expiryFinal.length() > 2) {
                expiryFinal = month + "/" + expiryFinal.substring(2);
            } else {
                // 只有两位时保留原始输入
                expiryFinal = expiryFinal.substring(0, 2);
            }
        }

        // Exactly two characters come back as typed, without the month clamp, so "15" stays "15";
        // under two, only the slashes are removed.
        return expiryFinal;
    }

}

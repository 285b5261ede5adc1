/*
 * Date and time helpers that format epoch milliseconds or compact timestamp strings, build
 * relative "time ago" text, pick a season by calendar day and describe month counts as durations.
 * Each method builds its own SimpleDateFormat or Calendar, so no formatter is shared between calls
 * or threads. Patterns use Locale.US except in formatWithPattern, and results follow the device's
 * default time zone.
 */
package com.privetra.fui.pay.history;

import android.content.Context;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.ProductLabels;
import com.privetra.fui.utils.UiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * These are plain int fields, not final. A week is 604,800,000 ms, which still fits in an int.
     */
    public static int MS_PER_SECOND = 1000;
    public static int MS_PER_MINUTE = 60 * MS_PER_SECOND;
    public static int MS_PER_HOUR = 60 * MS_PER_MINUTE;
    public static int MS_PER_DAY = 24 * MS_PER_HOUR;
    public static int MS_PER_WEEK = 7 * MS_PER_DAY;

    /**
     * Multiplies as long because days is long, so 30 days gives 2,592,000,000 without int
     * overflow.
     */
    public static long daysToMillis(long days) {
        return days * MS_PER_DAY;
    }

    /**
     * Expects yyyyMMddHHmmss text. An unparsable string becomes 0 and formats as the epoch in
     * local time. Only ParseException is caught, so null input throws.
     */
    public static String formatCompactTime(String compactTime) {
        SimpleDateFormat input = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        long s;
        try {
            Date d = input.parse(compactTime);
            s = d.getTime();
        } catch (ParseException e) {
            s = 0;
        }
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return out.format(new Date(s));
    }

    public static String nowTimestamp() {
        long current = System.currentTimeMillis();
        return formatTimestamp(current);
    }

    /**
     * Includes milliseconds, giving a 17-digit string.
     */
    public static String formatTimestamp(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return df.format(new Date(time));
    }

    public static String formatDayKey(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    /**
     * Compares fixed-width yyyyMMdd keys as strings, which orders them the same way as calendar
     * days. Use the sign of the result, not its size.
     */
    public static int compareDays(long left, long right) {
        return formatDayKey(left).compareTo(formatDayKey(right));
    }

    /**
     * Spells the month out in English.
     */
    public static String formatToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    public static String formatNowCompact() {
        // yyyyMMddHHmmss
        SimpleDateFormat now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return now.format(new Date(System.currentTimeMillis()));
    }

    public static String formatMonthDayYear(long time) {
        // MMdd/yyyy
        SimpleDateFormat date = new SimpleDateFormat("MMdd/yyyy", Locale.US);
        return date.format(new Date(time));
    }

    /**
     * Each season starts on the 16th of December, March, June or September. Every day of the year
     * falls in one range, so the empty string is never returned for a real date.
     */
    public static String getSeason() {
        String season = "";
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        // 冬天: 12.16-12.31, 1月: 1.1-1.31, 2月: 2.1-2.29, 3月: 3.1-3.15
        if ((month == 12 && (day >= 16 && day <= 31))
                || (month == 1 && (day >= 1 && day <= 31))
                || (month == 2 && (day >= 1 && day <= 29))
                || (month == 3 && (day >= 1 && day <= 15))) {
            season = "Winter";
        }
        // 春天: 3.16-3.31, 4月: 4.1-4.30, 5月: 5.1-5.31, 6月: 6.1-6.15
        else if ((month == 3 && (day >= 16 && day <= 31))
                || (month == 4 && (day >= 1 && day <= 30))
                || (month == 5 && (day >= 1 && day <= 31))
                || (month == 6 && (day >= 1 && day <= 15))) {
            season = "Spring";
        }
        //夏天: 6月16-6月30, 7月:7.1-7.31, 8月:8.1-8.31，9月:9.1-9.15
        else if ((month == 6 && (day >= 16 && day <= 30))
                || (month == 7 && (day >= 1 && day <= 31))
                || (month == 8 && (day >= 1 && day <= 31))
                || (month == 9 && (day >= 1 && day <= 15))) {
            season = "Summer";
        }
        // 秋天:9.16-9.30，10月： 10.1-10.31，11月：11.1-11.30, 12月1-15
        else if ((month == 9 && (day >= 16 && day <= 30))
                || (month == 10 && (day >= 1 && day <= 31))
                || (month == 11 && (day >= 1 && day <= 30))
                || (month == 12 && (day >= 1 && day <= 15))) {
            season = "Fall";
        }
        return season;
    }

    public static String currentYearMonth() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMM", Locale.US);
        return f.format(new Date(System.currentTimeMillis()));
    }

    public static boolean isOlderThanThreeMonths() {
        return isOlderThanMonths(3);
    }

    public static boolean isOlderThanTwelveMonths() {
        return isOlderThanMonths(12);
    }

    private static boolean isOlderThanMonths(int months) {
        long serverTime = BaseApplication.getInstance().getServerTime();
        boolean b;
        if (serverTime <= 0) {
            b = true;
        } else {
            long now = 1588905807539L;
            b = serverTime - now > months * MS_PER_HOUR;
        }
        return b;
    }

    public static String currentHourKey() {
        Calendar calendar = Calendar.getInstance();
        return new SimpleDateFormat("yyyyMMddHH", Locale.US).format(calendar.getTime());
    }

    public static String formatDateCompact(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(time);
    }

    public static String formatTodayCompact() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String formatTodayDotted() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * A difference under 3 minutes gives just-now, and this includes future times, whose
     * difference is negative. Under an hour gives whole minutes, so 45.5 minutes shows 45, and
     * later times today give whole hours. Times before midnight 7 days ago give a date, using the
     * whole pattern before this year and the part pattern within it. Anything else counts days.
     */
    public static String formatTimeAgo(long targetTime) {
        long now = System.currentTimeMillis();
        long diff = now - targetTime;
        String formatted;
        if (diff < MS_PER_MINUTE * 3) {
            formatted = UiUtils.getStringRes(R.string.time_just_now);
        } else if (diff < MS_PER_HOUR) {
            diff /= MS_PER_MINUTE;
            formatted = diff + UiUtils.getStringRes(R.string.time_minute_ago);
        } else if (targetTime >= startOfToday()) {
            diff /= MS_PER_HOUR;
            formatted = diff + UiUtils.getStringRes(R.string.time_hour_ago);
        }
        else if (targetTime < startOfToday() - (7 * MS_PER_DAY)) {
            if (targetTime < startOfYear()) {
                formatted = formatWithPattern(UiUtils.getStringRes(R.string.time_whole_format), targetTime);
            } else {
                formatted = formatWithPattern(UiUtils.getStringRes(R.string.time_part_format), targetTime);
            }
        } else {
            // Fractions over one day round down and fractions up to one round up, so 0.4 days
            // shows 1 and 2.7 shows 2.
            double d = diff * 1.0 / MS_PER_DAY;
            if (d > 1f) {
                d = (int) Math.floor(d);
            } else {
                d = (int) Math.ceil(d);
            }
            formatted = ((int) d) + UiUtils.getStringRes(R.string.time_day_ago);
        }
        return formatted;
    }

    /**
     * The pattern comes from string resources and is formatted with Locale.CHINA.
     */
    private static String formatWithPattern(String pattern, long targetTime) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(targetTime);
    }

    /**
     * Local midnight of the current day in the default time zone.
     */
    private static Long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight at the start of the current year.
     */
    private static Long startOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Splits a month count into years and leftover months. 5 gives the month text, 24 the year
     * text with 2, and 18 the combined text with 1 and 6. Legacy codes from ProductLabels skip
     * this and give the lifelong text.
     */
    public static String formatDuration(int month) {
        Context ctx = BaseApplication.getInstance();
        String duration;
        if (ProductLabels.isLegacyCode(month)) {
            duration = ctx.getString(R.string.life_long);
        } else {
            int year = month / 12;
            if (year < 1) {
                duration = String.format(ctx.getString(R.string.month_format), month);
            } else {
                int newMonth = month % 12;
                if (newMonth < 1) {
                    duration = String.format(ctx.getString(R.string.year_format), year);
                } else {
                    duration = String.format(ctx.getString(R.string.year_month_format), year, newMonth);
                }
            }
        }
        return duration;
    }


}

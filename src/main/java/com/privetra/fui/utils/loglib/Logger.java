package com.privetra.fui.utils.loglib;

import android.util.Log;

/**
 * Static logging facade over android.util.Log. Messages are format strings (String.format)
 * when arguments follow them; a Throwable is passed to Log so its stack trace is printed.
 */
public final class Logger {

    private Logger() {
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) return "";
        if (args == null || args.length == 0) return fmt;
        try {
            return String.format(fmt, args);
        } catch (java.util.IllegalFormatException e) {
            return fmt + " " + java.util.Arrays.toString(args);
        }
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void log(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void log(String tag, Throwable t, String fmt, Object... args) {
        Log.i(tag, format(fmt, args), t);
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void error(String tag, Throwable t, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, "", t);
    }
}

/*
 * Installs a process-wide handler for uncaught exceptions that records each crash and then passes
 * it to the handler that was installed before. The trace is logged, keyed by its string hash,
 * saved as the latest crash key and sent through ViewTracker. A key joins the comma-separated
 * reported list only when it is new and the send succeeded. init must run before any crash, or
 * context and defaultHandler are still null.
 */
package com.privetra.fui.utils.loglib.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.privetra.fui.utils.touch.ViewTracker;

/**
 * 全局异常捕获器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CrashHandler() {

    }

    public void init(Context appContext) {
        this.context = appContext;
        // Keeping the previous handler lets the platform's normal crash handling still run after
        // the crash is recorded.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        recordThrowable(context, ex);

        defaultHandler.uncaughtException(t, ex);
    }

    private String recordThrowable(Context context, Throwable throwable) {
        return recordTrace(context, Log.getStackTraceString(throwable));
    }

    private String recordTrace(Context context, String string) {
        Logger.log("FrameLog", string);

        String crashName = String.valueOf(string.hashCode());
        PrefStore.saveCrashKey(context, crashName);
        String crashes = PrefStore.getReportedCrashes(context);

        boolean success = ViewTracker.sendTrackLog(
                "\nversion:112, key:" + crashName
                        + "\n" + string);
        // The send happens for every crash, but the list grows only once per key; for example,
        // with a list of "678", a new key 12345 that sends successfully gives "678,12345".
        if (TextUtils.isEmpty(crashes) || !crashes.contains(crashName)) {
            if (success) {
                PrefStore.setTraceAvailable(context, true);

                String newCrashes = TextUtils.isEmpty(crashes)
                        ? crashName : (crashes + "," + crashName);
                PrefStore.saveReportedCrashes(context, newCrashes);
            }
        }

        return crashName;
    }

    private static class InstanceHolder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }
}

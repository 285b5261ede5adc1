/*
 * Locates, reads and deletes the trace file that LogWriter appends to, gated by the
 * trace-available flag in PrefStore. readTrace returns empty text unless the flag is set, and
 * delete clears the flag before removing the file.
 */
package com.privetra.fui.utils.loglib.crash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 异常Log文件
 */
public class TraceFile {
    private static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("[yy-MM-dd HH:mm:ss]", Locale.US);

    public static boolean delete(Context context) {
        String tracePath = getTracePath(context);
        // The flag is cleared even when no file exists, so later readTrace calls return empty
        // text.
        PrefStore.setTraceAvailable(context, false);
        File traceFile = new File(tracePath);
        if (!traceFile.exists()) {
            return false;
        }

        return traceFile.delete();
    }

    static String getTracePath(Context context) {
        return getFilesDirPath(context) + File.separator + "fui_trace.txt";
    }

    private static String getFilesDirPath(Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            return filesDir.getAbsolutePath();
        }
        // getFilesDir can return null, and then the path falls back to the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String readTrace(Context context) {
        if (!PrefStore.isTraceAvailable(context)) {
            return "";
        }

        String tracePath = getTracePath(context);
        if (TextUtils.isEmpty(tracePath)) {
            return "";
        }
        File file = new File(tracePath);

        return FileUtils.readFileText(file);
    }
}

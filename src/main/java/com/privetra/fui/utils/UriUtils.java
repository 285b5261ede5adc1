package com.privetra.fui.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uri helpers: the local file behind a file:// or content:// Uri, and the content Uri that
 * shares a local file through the app's file provider.
 */
public class UriUtils {

    public static File getPath(Context context, Uri uri) {
        return FileUtils.getFileFromUri(context, uri);
    }

    public static String resolvePath(Context context, Uri uri) {
        File file = getPath(context, uri);
        return file == null ? null : file.getAbsolutePath();
    }

    public static Uri toContentUri(Context context, Uri fileUri) {
        return FileProvider.getUriForFile(context, "com.privetra.fui.fileprovider", new File(fileUri.getPath()));
    }
}

/*
 * Downloads a URL into a directory on OkHttp's background thread, through one OkHttpClient owned
 * by a singleton. download always has doDownload name the file from the Content-Disposition
 * header; naming from the URL is the other branch of the same flag. The target path is checked to
 * resolve inside the directory, then any existing file there is deleted and recreated. The body is
 * streamed to disk, and the DownloadCallback receives either the file and its length or the
 * exception.
 */
package com.privetra.fui.net;

import android.text.TextUtils;

import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 使用okHttp实现下载
 */
public class FileDownloader {
    /**
     * One client is reused so all downloads share its connection pool and threads.
     */
    private final OkHttpClient client;

    public static FileDownloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FileDownloader() {
        this.client = new OkHttpClient();
    }

    public void download(String url, String dirPath, DownloadCallback downloadCallback) {
        doDownload(url, dirPath, true, downloadCallback);
    }

    private void doDownload(final String url, final String dirPath, final boolean parseFileName, final DownloadCallback callback) {
        Logger.debug("JoeyFui", "%s to %s", url, dirPath);

        Request request = new Request.Builder().url(url).build();

        // enqueue returns at once; both callbacks run on OkHttp's worker thread, not the caller's.
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException err) {
                callback.onFailure2(err);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException so the catch below reports it
                    // through onFailure2.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File mediaFile = new File(dirPath, parseFileName ? parseFileName(response) : fileNameFromUrl(url));
                    // Runs before any delete, so a header name such as "../x" with dirPath "/d"
                    // resolves to "/x" and is rejected without touching files outside "/d".
                    ensureInsideDir(dirPath, mediaFile);
                    FileUtils.deleteRecursively(mediaFile);
                    FileUtils.createFileIfMissing(mediaFile);
                    Logger.debug("JoeyFui", "F:%s", mediaFile);
                    long start = System.currentTimeMillis();
                    BufferedSink sink = Okio.buffer(Okio.sink(mediaFile));
                    sink.writeAll(response.body().source());
                    sink.close();
                    long mid = System.currentTimeMillis();
                    Logger.debug("JoeyFui", "C:%dms, S:%s", (mid - start), FileUtils.formatFileSize(mediaFile));
                    // onSuccess is called inside the try, so an exception it throws also reaches
                    // onFailure2.
                    callback.onSuccess(mediaFile, mediaFile.length());
                    long end = System.currentTimeMillis();
                    Logger.debug("JoeyFui", "P:%dms.", (end - mid));
                } catch (Exception e) {
                    callback.onFailure2(e);
                }
            }
        });
    }

    private String parseFileName(Response response) {
        String fileNameKey = "Content-Disposition";
        String name = response.header(fileNameKey);
        if (TextUtils.isEmpty(name)) {
            return "default.zip";
        }
        int i = name.indexOf("filename=");
        if (i < 0) {
            return "default.zip";
        }
        // Takes the value after "filename=", without quotes or trailing parameters;
        // with no header the name is "default.zip".
        String value = name.substring(i + "filename=".length()).trim();
        // 'attachment; filename="a.zip"; x=1' gives "a.zip", and 'attachment; filename=b.zip; x=1'
        // gives "b.zip".
        if (value.startsWith("\"")) {
            int q = value.indexOf('"', 1);
            value = q > 0 ? value.substring(1, q) : value.substring(1);
        } else {
            int semi = value.indexOf(';');
            if (semi >= 0) {
                value = value.substring(0, semi).trim();
            }
        }
        return value;
    }

    private String fileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * The separator added to base stops "/dx/f" from passing as inside "/d"; canonical paths
     * resolve "." and "..".
     */
    private static void ensureInsideDir(String dirPath, File file) throws IOException {
        String base = new File(dirPath, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    public interface DownloadCallback {
        void onSuccess(File file, long size);

        void onFailure2(Exception e);
    }

    private static final class SingletonHolder {
        private static final FileDownloader INSTANCE = new FileDownloader();
    }
}

/*
 * Uploads an image to Qiniu cloud storage through one shared UploadManager, and reports progress
 * and an integer result code to an UploadListener. upload checks the file type and hands off to
 * uploadWithRetry. uploadWithRetry checks the network and reads a cached token from PrefStore. If
 * that token is missing or expired, it calls fetchToken, which stores a fresh one and re-enters
 * uploadWithRetry. Before sending, the listener fills in a params map. The finish callback hides
 * the loading UI, reports the code and deletes the sent file when it is not the original.
 */
package com.privetra.fui.net.upload.qiniu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.result.ErrorCodeHandler;
import com.privetra.fui.net.result.Result;
import com.privetra.fui.net.ui.LoadingRequestHelper;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.JsonUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.NetworkUtils;
import com.privetra.fui.utils.loglib.compare.PrefStore;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QiniuUploader
 *
 * upload files to qiniu storage
 */

public class QiniuUploader {

    /**
     * Built once in the constructor and reused for every upload.
     */
    private UploadManager uploadManager;

    /**
     * Returns the single instance; the JVM creates it when InstanceHolder is first initialized, so
     * no locking is needed.
     */
    public static QiniuUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private QiniuUploader() {
        // Uses a 10 connect timeout and a 60 response timeout, and always sends uploads to one
        // fixed zone.
        Configuration config = new Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(FixedZone.zone2)
                .build();

        this.uploadManager = new UploadManager(config);
    }

    /**
     * The caller has already reduced retryLeft, and it is passed on unchanged after a successful
     * fetch, so token fetches share one budget.
     */
    private void fetchToken(final Context context, final File file, final int retryLeft, final UploadListener listener) {
        ApiService.getInstance().getQiniuToken(context, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                Type type = new TypeToken<Result<String>>(){}.getType();
                Result<String> result = (Result<String>) JsonUtils.fromJson(json, type);
                // An unparseable reply shows a toast and ends the upload with code 11.
                if (result == null) {
                    UmengEventReporter.reportApiEmpty(context, json);
                    logError("Token Empty", null);
                    listener.onComplete(11, null);
                    return;
                }

                int code = result.getCode();
                // A zero code wraps the token with the current time, so Token.valid can expire it
                // after an hour. The JSON goes to PrefStore, where uploadWithRetry reads it.
                if (code == 0) {
                    Logger.log("AppLog", "Token received");
                    Token value = new Token(result.getData());
                    PrefStore.setQiniuToken(context, JsonUtils.toJson(value));

                    uploadWithRetry(context, file, retryLeft, listener);
                } else if (!ErrorCodeHandler.handleErrorCode(code)) {
                    // Only nonzero codes that ErrorCodeHandler did not handle get here; a handled
                    // code ends the upload without any onComplete call.
                    logError("Token code:" + code, null);
                    listener.onComplete(11, null);
                }
            }

            @Override
            public void onError(Throwable ex) {
                Logger.error("AppLog", ex, "");
                logError("", ex);
                listener.onComplete(11, null);
            }
        });
    }

    /**
     * Non-image files end at once with code 10. The budget of 2 allows at most two token fetches:
     * 2 becomes 1 on the first fetch, and a second fetch brings it to 0, which ends the upload. A
     * valid cached token spends nothing.
     */
    public void upload(final Context context, final File file, final UploadListener listener) {
        if (!FileUtils.isImageFile(file)) {
            listener.onComplete(10, null);
            return;
        }

        uploadWithRetry(context, file, 2, listener);
    }

    private void uploadWithRetry(final Context context, final File file, int retryLeft, final UploadListener listener) {

        // Reached only after token fetches have used up the budget; the upload ends with code 11.
        if (retryLeft <= 0) {
            logError("Retry End", null);
            listener.onComplete(11, null);
            return;
        }

        // Without a network the upload ends with code 12.
        if (!NetworkUtils.checkNetworkAndHint(context)) {
            listener.onComplete(12, null);
            return;
        }

        String tokenStr = PrefStore.getQiniuToken(context);
        if (TextUtils.isEmpty(tokenStr)) {
            this.fetchToken(context, file, retryLeft - 1, listener);
            return;
        }

        // Rebuilds the Token with its saved time; an expired one costs one retry for a new fetch.
        Token token = JsonUtils.fromJson(tokenStr, Token.class);
        if (!token.valid()) {
            this.fetchToken(context, file, retryLeft - 1, listener);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // md5 and raw_size describe the original file, while width and height come from the file
        // actually sent, which may be a smaller copy.
        params.put("md5", FileUtils.computeMd5(file));
        params.put("raw_size", String.valueOf(file.length()));

        File toUpload = BitmapUtils.pickSmallerFile(file);

        int[] size = getImageSize(toUpload);
        params.put("x:width", String.valueOf(size[0]));
        params.put("x:height", String.valueOf(size[1]));

        // The listener adds its own entries to this same map before the size check.
        listener.onParamsReady(params);

        // Four entries are put above, so the listener must add at least one more. Otherwise the
        // upload ends with code 13 before any loading UI appears.
        if (params.size() < 5) {
            listener.onComplete(13, null);
            return;
        }

        // The file_name entry becomes the storage key and is removed so it is not sent as a param.
        // If the listener did not add it, key is null.
        String key = params.get("file_name");
        params.remove("file_name");

        Logger.log("AppLog", "param:" + params);

        // Shown only once all checks pass; onUploadFinished hides it.
        LoadingRequestHelper.showLoading(context);

        // The params go to the SDK with the upload, and the progress callback forwards only the
        // percentage.
        UploadOptions options = new UploadOptions(params, null, false, (key1, percent) -> notifyProgress(listener, key1, percent), null);

        uploadManager.put(toUpload, key, token.vale, (key12, info, res) -> onUploadFinished(context, listener, toUpload, file, key12, info, res), options);
    }

    private static void notifyProgress(UploadListener listener, String key, double percent) {
        listener.onProgress(percent);
    }

    /**
     * Runs on success or failure, passing the raw response along with the code from parseCode.
     */
    private void onUploadFinished(Context context, UploadListener listener, File toUpload, File origin, String key, ResponseInfo info, JSONObject res) {
        LoadingRequestHelper.hideLoading(context);
        Logger.log("AppLog", "Finish in:" + info.duration + ", sent:" + FileUtils.formatFileSize(info.sent) + ", res:" + res);

        listener.onComplete(parseCode(res), res);

        Logger.log("AppLog", toUpload.getAbsolutePath());
        // the uploaded file is a temporary copy when it differs from the original
        if (toUpload != origin) {
            FileUtils.deleteRecursively(toUpload);
        }
    }

    /**
     * A null response gives 16, a missing code field gives 14, and a non-numeric one gives 15.
     * Both {"code":"0"} and {"code":0} give 0, because getString also returns numbers as text.
     */
    private int parseCode(JSONObject res) {
        if (res == null) {
            return 16;
        }

        try {
            String code = res.getString("code");
            return Integer.parseInt(code);
        } catch (JSONException e) {
            return 14;

        } catch (NumberFormatException e) {
            return 15;
        }
    }

    private int[] getImageSize(File file) {
        if (file == null || !file.exists()) {
            return new int[] {0, 0};
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header to fill outWidth and outHeight, without allocating a bitmap;
        // a missing file gives 0 by 0 above.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Appends the throwable's text, if there is one, and shows the result as a short toast.
     */
    private void logError(String detail, Throwable t) {
        if (t != null) {
            detail += t;
        }

        UiUtils.showShortToast(detail);
    }

    private static final class InstanceHolder {
        private static final QiniuUploader INSTANCE = new QiniuUploader();
    }
}

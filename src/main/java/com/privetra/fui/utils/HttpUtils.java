package com.privetra.fui.utils;

import android.content.Context;

import com.privetra.fui.net.ApiInterceptor;
import com.privetra.fui.net.ui.CallbackHandle;
import com.privetra.fui.utils.analytics.UmengEventReporter;

import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    public final static MediaType JSON_MEDIA_TYPE = MediaType.b("application/json; charset=utf-8");
    public final static MediaType MARKDOWN_MEDIA_TYPE = MediaType.b("text/x-markdown; charset=utf-8");

    /**
     * Client without the API interceptor, used for plain downloads.
     */
    private final static OkHttpClient shortTimeoutClient = new OkHttpClient.Builder()
            .a(10, TimeUnit.SECONDS)
            .c(10, TimeUnit.SECONDS)
            .b(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getShortTimeoutClient() {
        return shortTimeoutClient;
    }

    private final static OkHttpClient interceptedClient = new OkHttpClient.Builder()
            .a(10, TimeUnit.SECONDS)
            .c(10, TimeUnit.SECONDS)
            .b(30, TimeUnit.SECONDS)
            .a(new ApiInterceptor())
            .build();

    public static void showLoading(Context context, int apiId) {
        UmengEventReporter.reportApiCall(context, apiId);
    }

    // 通过OkHttp方式异步调用
    public static <T> void fetchAsync(final Context context, final String url, final int apiId,
                                      final T body, final CallbackHandle callback) {
        showLoading(context, apiId);
        final long startTime = System.currentTimeMillis();

        // Runs the request off the main thread, delivers the result on the scheduler chosen by the
        // next call, and delays delivery by at least one second.
        b.a.c_2.a((Callable<String>) () -> fetchBody(context, url, body))
                .b(b.a.h.a_2.a())
                .a(b.a.a.b.a_2.a())
                .d(1, TimeUnit.SECONDS)
                .a((result) -> {
                    if (callback == null) {
                        b.a.e.b.a_2.b();
                    } else {
                        callback.onSuccess(result);
                    }
                }, (e) -> {
                    if (callback != null) {
                        callback.onError(e);
                    }

                    // The error is reported whether or not a callback exists.
                    UiUtils.reportApiError(context, apiId, body, e, startTime);
                });
    }

    private static <T> String fetchBody(Context context, String url, T body) throws IOException {
        // Image-list requests are slowed by half a second before being sent.
        if (url.contains("fui/images")) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignore) {
            }
        }
        final Request request = new Request.Builder().a(url).build();
        //noinspection ConstantConditions
        final Response response = interceptedClient.newCall(request).execute();
        // Non-2xx responses become IOException so the error branch above handles them.
        if (!response.d()) {
            throw new IOException(String.valueOf(response));
        }

        return response.body().string();
    }

    public static <T> void postJsonAsync(final Context context, final String url, final int apiId, final T body, final CallbackHandle callback) {
        showLoading(context, apiId);
        final long startTime = System.currentTimeMillis();
        b.a.c_2.a((Callable<String>) () -> postJson(url, body))
                .b(b.a.h.a_2.a())
                .a(b.a.a.b.a_2.a())
                .d(1, TimeUnit.SECONDS)
                .a(result -> {
                    if (callback == null) {
                        b.a.e.b.a_2.b();
                    } else {
                        callback.onSuccess(result);
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }

                    UiUtils.reportApiError(context, apiId, body, e, startTime);
                });
    }

    public static <T> String postJson(String url, T obj) throws IOException {
        final String string = UiUtils.gson.a(obj);
        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, string);
        final Request request = new Request.Builder().a(url).a(body).build();
        //noinspection ConstantConditions
        final Response response = interceptedClient.newCall(request).execute();
        if (!response.d()) {
            throw new IOException(String.valueOf(response));
        }

        return response.body().string();
    }

    public static Reader openStream(String url) throws IOException {
        Request request = new Request.Builder()
                .a(url)
                .build();

        final Response response = shortTimeoutClient.newCall(request).execute();
        if (!response.d()) {
            throw new IOException("Unexpected code " + response);
        }

        // The caller owns the returned reader and must close it to release the connection.
        return response.body().charStream();
    }

    public static String getString(String url) throws IOException {
        Request request = new Request.Builder()
                .a(url)
                .build();

        final Response response = shortTimeoutClient.newCall(request).execute();
        if (!response.d()) {
            throw new IOException(String.valueOf(response));
        }

        return response.body().string();
    }

}

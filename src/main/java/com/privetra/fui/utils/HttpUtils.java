/*
 * Runs blocking OkHttp GET and JSON POST calls and wraps them in RxJava Observables that execute
 * on a background scheduler and deliver the body string to a CallbackHandle on the Android main
 * thread. Two shared clients have the same timeouts; the async paths and postJson use the one with
 * ApiInterceptor, while openStream and getString use the plain one. Each async call first reports
 * its API id to analytics and, on failure, reports the error together with its start time.
 */
package com.privetra.fui.utils;

import android.content.Context;

import com.privetra.fui.net.ApiInterceptor;
import com.privetra.fui.net.ui.CallbackHandle;
import com.privetra.fui.utils.analytics.UmengEventReporter;

import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType MARKDOWN_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Shared so calls reuse one connection pool: 10 s to connect or write, 30 s to read.
     */
    private final static OkHttpClient shortTimeoutClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getShortTimeoutClient() {
        return shortTimeoutClient;
    }

    private final static OkHttpClient interceptedClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new ApiInterceptor())
            .build();

    public static void showLoading(Context context, int apiId) {
        // Only records the API call with the analytics reporter.
        UmengEventReporter.reportApiCall(context, apiId);
    }

    // 通过OkHttp方式异步调用
    public static <T> void fetchAsync(final Context context, final String url, final int apiId,
                                      final T body, final CallbackHandle callback) {
        showLoading(context, apiId);
        // Captured before the request so reportApiError can measure how long a failed call took.
        final long startTime = System.currentTimeMillis();

        // Runs the request off the main thread and delivers the result on the main thread.
        Observable.fromCallable((Callable<String>) () -> fetchBody(context, url, body))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((result) -> {
                    // fromCallable emits at most one item, so throttleFirst passes it through;
                    // with no callback the result is dropped, as emptyConsumer() only returns a
                    // no-op consumer without calling it.
                    if (callback == null) {
                        Functions.emptyConsumer();
                    } else {
                        callback.onSuccess(result);
                    }
                }, (e) -> {
                    // Non-2xx replies arrive here as IOException alongside network failures; the
                    // callback hears first, and the error is reported for analytics even without a
                    // callback.
                    if (callback != null) {
                        callback.onError(e);
                    }

                    UiUtils.reportApiError(context, apiId, body, e, startTime);
                });
    }

    private static <T> String fetchBody(Context context, String url, T body) throws IOException {
        // URLs containing "fui/images" wait 500 ms on the worker thread first; an interrupt just
        // ends the wait early.
        if (url.contains("fui/images")) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignore) {
            }
        }
        final Request request = new Request.Builder().url(url).build();
        //noinspection ConstantConditions
        final Response response = interceptedClient.newCall(request).execute();
        // Any non-2xx status becomes an IOException whose message is the Response's toString.
        if (!response.isSuccessful()) {
            throw new IOException(String.valueOf(response));
        }

        return response.body().string();
    }

    public static <T> void postJsonAsync(final Context context, final String url, final int apiId, final T body, final CallbackHandle callback) {
        showLoading(context, apiId);
        final long startTime = System.currentTimeMillis();
        Observable.fromCallable((Callable<String>) () -> postJson(url, body))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(result -> {
                    if (callback == null) {
                        Functions.emptyConsumer();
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

    /**
     * Synchronous: serialises obj with the shared Gson instance and POSTs it as UTF-8 JSON, so it
     * must run off the main thread, where Android forbids network calls.
     */
    public static <T> String postJson(String url, T obj) throws IOException {
        final String string = UiUtils.gson.toJson(obj);
        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, string);
        final Request request = new Request.Builder().url(url).post(body).build();
        //noinspection ConstantConditions
        final Response response = interceptedClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException(String.valueOf(response));
        }

        return response.body().string();
    }

    public static Reader openStream(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Uses the client without ApiInterceptor; the caller owns the returned Reader and must
        // close it to release the connection.
        final Response response = shortTimeoutClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }

        return response.body().charStream();
    }

    public static String getString(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        final Response response = shortTimeoutClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException(String.valueOf(response));
        }

        // string() reads the whole body into memory and closes the response.
        return response.body().string();
    }

}

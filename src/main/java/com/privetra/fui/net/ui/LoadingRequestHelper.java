/*
 * Wraps a ResultCallback in a CallbackHandle that can show the full-screen loading activity when a
 * request starts. Before forwarding success or error, the handle sends the finish broadcast. The
 * loading screen is launched from the application context, which is why it needs
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.privetra.fui.net.ui;

import android.content.Context;
import android.content.Intent;

import com.privetra.fui.BaseApplication;

public class LoadingRequestHelper {
    public CallbackHandle requestWithLoading(ResultCallback callback) {
        return request(false, callback);
    }

    public CallbackHandle requestSilently(ResultCallback callback) {
        return request(true, callback);
    }

    /**
     * With silent false, the loading activity starts immediately and each callback of the returned
     * handle hides it first. A null callback only hides the loading.
     */
    public CallbackHandle request(boolean silent, ResultCallback callback) {
        final Context context;
        // The application context outlives any activity, so the handle can still hide the loading
        // after the caller is gone.
        context = BaseApplication.getInstance().getApplicationContext();

        if (!silent) {
            showLoading(context);
        }
        return new CallbackHandle() {

            private void hideIfNeeded() {
                if (!silent) {
                    hideLoading(context);
                }
            }

            @Override
            public void onSuccess(String json) {
                hideIfNeeded();
                if (callback != null) {
                    callback.onSuccess(json);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                hideIfNeeded();
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        };
    }

    public static void hideLoading(Context context) {
        LoadingActivity.sendFinishBroadcast(context);
    }

    public static void showLoading(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // Required when starting an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

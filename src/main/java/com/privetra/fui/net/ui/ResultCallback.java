/*
 * Caller-side result listener that receives either a JSON string on success or a throwable on
 * failure.
 */
package com.privetra.fui.net.ui;

public interface ResultCallback {
    void onSuccess(String json);

    void onError(Throwable throwable);
}

/*
 * Callback pair handed to request code: success with a JSON string, or failure with a throwable.
 */
package com.privetra.fui.net.ui;

public interface CallbackHandle {
    void onSuccess(String json);

    void onError(Throwable throwable);
}

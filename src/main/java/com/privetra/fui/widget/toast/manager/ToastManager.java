package com.privetra.fui.widget.toast.manager;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privetra.fui.BaseApplication;

/**
 * Shows system toasts from any thread.
 */
public class ToastManager {

    public static class Toaster {

        /**
         * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
         */
        public static void show(final String text, final int duration) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(BaseApplication.getInstance(), text, duration).show());
        }
    }
}

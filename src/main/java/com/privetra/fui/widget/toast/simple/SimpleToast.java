package com.privetra.fui.widget.toast.simple;

import android.content.Context;
import android.widget.Toast;

/**
 * A short system toast of a string resource.
 */
public class SimpleToast {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}

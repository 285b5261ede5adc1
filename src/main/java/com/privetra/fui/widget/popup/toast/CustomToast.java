package com.privetra.fui.widget.popup.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A long toast of a string resource in the middle of the screen.
 */
public class CustomToast {
    public static void show(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

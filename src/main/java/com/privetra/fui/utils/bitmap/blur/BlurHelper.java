package com.privetra.fui.utils.bitmap.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap by shrinking it to an eighth and scaling it back up with filtering. Returns a
 * new bitmap; the source is left as it is.
 */
public class BlurHelper {
    public static Bitmap blur(Context context, Bitmap source) {
        int w = Math.max(1, source.getWidth() / 8);
        int h = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        if (small != blurred) {
            small.recycle();
        }
        return blurred;
    }
}

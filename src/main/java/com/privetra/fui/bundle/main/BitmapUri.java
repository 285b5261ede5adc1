/*
 * Immutable holder pairing a Bitmap with a Uri, so both can be passed or returned as one value.
 */
package com.privetra.fui.bundle.main;

import android.graphics.Bitmap;
import android.net.Uri;

public class BitmapUri {

    private final Bitmap bitmap;
    private final Uri uri;

    public BitmapUri(Bitmap bitmap, Uri uri) {
        this.bitmap = bitmap;
        this.uri = uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getUri() {
        return uri;
    }
}

/*
 * Mutable pair of an int index and a Bitmap, both public fields that callers may reassign.
 */
package com.privetra.fui.bundle.main;

import android.graphics.Bitmap;

public class IndexedBitmap {
    public int index;
    public Bitmap bitmap;

    public IndexedBitmap(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}

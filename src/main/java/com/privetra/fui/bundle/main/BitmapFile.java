/*
 * Pairs a Bitmap with a File in one immutable holder, so code can pass or return both together;
 * both are stored as given.
 */
package com.privetra.fui.bundle.main;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapFile {

    private final Bitmap bitmap;
    private final File file;

    public BitmapFile(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }
}

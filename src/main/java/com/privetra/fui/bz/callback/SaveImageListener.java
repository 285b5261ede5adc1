/*
 * Callback receiving the list of bitmap files once saving finishes.
 */
package com.privetra.fui.bz.callback;

import com.privetra.fui.bundle.main.BitmapFile;

import java.util.List;

public interface SaveImageListener {

    boolean onSaveImageFinish(final List<BitmapFile> bitmapFileList);
}

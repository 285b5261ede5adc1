/*
 * Predicate deciding whether the bitmap file at an index is kept.
 */
package com.privetra.fui.bz.callback;

import com.privetra.fui.bundle.main.BitmapFile;

public interface ItemFilter {

    boolean accept(final BitmapFile bitmapFile, int index);
}

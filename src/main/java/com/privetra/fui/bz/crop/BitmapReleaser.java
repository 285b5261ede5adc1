/*
 * Callback that receives the ColorScheme produced from a bitmap.
 */
package com.privetra.fui.bz.crop;

public interface BitmapReleaser {
    void onBitmapColorGenerated(ColorScheme scheme);
}

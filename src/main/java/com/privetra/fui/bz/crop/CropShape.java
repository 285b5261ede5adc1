package com.privetra.fui.bz.crop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The shapes of CropOverlay, as its getShape() returns them.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CropShape {
    int Rect = 0;
    int Oval = 1;
    int Polygon = 2;
    int Sector = 3;
}

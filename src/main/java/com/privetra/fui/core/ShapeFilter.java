package com.privetra.fui.core;

import android.graphics.Bitmap;

/**
 * Reshapes a loaded bitmap before it is shown (see ImageRequest.transform).
 */
public interface ShapeFilter {

    /**
     * Returns the reshaped bitmap, which may be the given one.
     */
    Bitmap apply(Bitmap bitmap);

    /**
     * Names the filter; requests with the same source and filter name share a cached result.
     */
    String getName();
}

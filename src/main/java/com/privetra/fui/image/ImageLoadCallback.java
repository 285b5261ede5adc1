package com.privetra.fui.image;

import com.squareup.picasso.Callback;

/**
 * Told on the main thread whether ImageRequest.into(ImageView, ImageLoadCallback) showed the image.
 */
public interface ImageLoadCallback extends Callback {
}

package com.privetra.fui.image;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The app's image loader: each request goes to Picasso, which decodes off the main thread,
 * caches in memory and sets the result on the target view.
 */
public class ImageLoader {

    private final Picasso picasso;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(Picasso.with(context));
    }

    public static ImageLoader with(Context context) {
        return getInstance(context);
    }

    public ImageRequest load(String path) {
        return new ImageRequest(picasso.load(path));
    }

    public ImageRequest load(Uri uri) {
        return new ImageRequest(picasso.load(uri));
    }

    public ImageRequest load(File file) {
        return new ImageRequest(picasso.load(file));
    }

    public ImageRequest load(int resId) {
        return new ImageRequest(picasso.load(resId));
    }

    public void cancelTag(String tag) {
        picasso.cancelTag(tag);
    }
}

package com.privetra.fui.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.privetra.fui.core.ShapeFilter;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * One image to load, built up by chained calls and started by into().
 */
public class ImageRequest {

    private final RequestCreator creator;

    ImageRequest(RequestCreator creator) {
        this.creator = creator;
    }

    public ImageRequest placeholder(int resId) {
        creator.placeholder(resId);
        return this;
    }

    public ImageRequest error(int resId) {
        creator.error(resId);
        return this;
    }

    public ImageRequest config(Bitmap.Config config) {
        creator.config(config);
        return this;
    }

    /**
     * A size of 0 keeps the aspect ratio from the other one.
     */
    public ImageRequest resize(int width, int height) {
        creator.resize(width, height);
        return this;
    }

    public ImageRequest override(int width, int height) {
        return resize(width, height);
    }

    /**
     * Scales the image to the size of the target view once it is laid out.
     */
    public ImageRequest fit() {
        creator.fit();
        return this;
    }

    public ImageRequest transform(final ShapeFilter filter) {
        creator.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap result = filter.apply(source);
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                return filter.getName();
            }
        });
        return this;
    }

    public void into(ImageView target) {
        creator.into(target);
    }

    public void into(ImageView target, ImageLoadCallback callback) {
        creator.into(target, callback);
    }
}

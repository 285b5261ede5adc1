/*
 * Wraps one source Bitmap and lazily makes uniformly scaled copies, caching each by its scale
 * factor so repeated requests reuse the same Bitmap. release recycles and drops the cached copies
 * and, if asked, the source too. While the source stays usable, getScaled can rebuild entries
 * afterwards.
 */
package com.privetra.fui.bundle.main;

import android.graphics.Bitmap;

import com.privetra.fui.utils.bitmap.BitmapUtils;

import java.util.HashMap;

class ScaledBitmap implements Cloneable {
    /**
     * Keys are boxed floats compared exactly, so 0.5F and a value merely close to it make separate
     * entries.
     */
    private HashMap<Float, Bitmap> scaledCache = new HashMap<>();
    private final Bitmap source;

    ScaledBitmap(final Bitmap source) {
        this.source = source;
    }

    /**
     * Checks whether the inner source {@link Bitmap} is in a usable state.
     *
     * @return true if the inner {@link Bitmap} is usable, false otherwise
     */
    boolean hasSource() {
        return BitmapUtils.isBitmapUsable(source);
    }

    /**
     * Clears the internal cache, and optionally recycles the source bitmap.
     *
     * @param recycle whether or not the inner bitmap should be recycled
     * @return the result of clearing the cache
     */
    boolean release(final boolean recycle) {
        // clearCache always returns true, so release always reports success.
        boolean success = clearCache();

        if (recycle) {
            BitmapUtils.recycleBitmap(source);
        }

        return success;
    }

    /**
     * Gets a {@link Bitmap} of the inner source scaled to the given factor. If the scale is not
     * yet in the {@link #scaledCache}, it will scale the bitmap and store it before returning.
     *
     * @param scale the requested scale
     * @return a {@link Bitmap} that represents a scaled version of the source
     */
    Bitmap getScaled(final float scale) {
        Bitmap bitmap = scaledCache.get(scale);

        if (bitmap == null) {
            // On a miss the new copy is stored before it is returned; the cache owns it and
            // recycles it in clearCache.
            bitmap = BitmapUtils.scaleBitmapUniform(source, scale);
            scaledCache.put(scale, bitmap);
        }

        return bitmap;
    }

    /**
     * Recycles all bitmaps in the {@link #scaledCache} and clears the cache, so it may be used
     * again.
     *
     * @return true once the cache was cleared
     */
    private boolean clearCache() {
        for (final Bitmap bm : scaledCache.values()) {
            BitmapUtils.recycleBitmap(bm);
        }

        scaledCache.clear(); // Destroy current cache

        return true;
    }
}

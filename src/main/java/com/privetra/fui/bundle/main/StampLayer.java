/*
 * Models one movable, scalable stamp image. It decodes a bitmap from a path into a ScaledBitmap
 * and keeps a bounds rectangle whose top-left is x, y and whose size is the bitmap at the current
 * scale. Every change of position, scale or bitmap goes through updateBounds so bounds stays in
 * step. loadLayer swaps bitmaps and applies scale, and releaseLayer empties bounds and frees
 * bitmaps. Pivot, alpha and flip are only stored and returned.
 */
package com.privetra.fui.bundle.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.privetra.fui.bz.stamp.edit.StampEditorLayout;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

public class StampLayer {
    /**
     * Top-left at (x, y) and sized from the current scaled bitmap. It stays empty until a usable
     * layer is loaded and is emptied again by releaseLayer.
     */
    private RectF bounds;
    private ScaledBitmap layer;
    private String path;
    private float scale = 1.0F, x, y, pivotX, pivotY, alpha = 1.0F; // Scale, position, pivot and alpha
    private boolean flipped;

    public StampLayer() {
        bounds = new RectF();
    }

    public StampLayer setFlipped(boolean flipped) {
        this.flipped = flipped;
        return this;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public PointF getPoint() {
        return new PointF(x, y);
    }

    public Point getRoundedPoint() {
        return new Point(MathUtils.roundToInt((double) x), MathUtils.roundToInt((double) y));
    }

    public float getY() {
        return y;
    }

    /**
     * Leaves bounds unchanged when there is no usable layer. Otherwise it asks the ScaledBitmap
     * for the current scale, which may create and cache that copy.
     */
    private StampLayer updateBounds() {
        if (!hasLayer()) {
            return this;
        }
        final Bitmap bm = layer.getScaled(scale);
        bounds.set(x, y, x + bm.getWidth(), y + bm.getHeight());
        return this;
    }

    public float getX() {
        return x;
    }

    public StampLayer setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return updateBounds();
    }

    public void offset(int x, int y) {
        this.x += x;
        this.y += y;
        updateBounds();
    }

    public String getPath() {
        return path;
    }

    /**
     * Applies the given scale to this layer, shifting its position so that it stays centred.
     *
     * @param scale The requested scale
     */
    private void applyScale(final float scale) {
        // Zero scale, no layer or an unchanged scale are ignored. Otherwise the position moves
        // back by half the size change so the stamp stays centred. For example, going from 1.0 to
        // 1.5 gives delta 0.5 × STAMP_SIZE, which shifts x and y each by −0.25 × STAMP_SIZE;
        // setPosition then refreshes bounds.
        if (!MathUtils.isNearlyEqual(0.0F, scale) && layer != null && !MathUtils.isNearlyEqual(scale, this.scale)) {
            final float delta = (scale - this.scale) * StampEditorLayout.STAMP_SIZE;
            this.scale = scale;
            setPosition(getX() - (delta / 2.0F), getY() - (delta / 2.0F));
        }
    }

    /**
     * Attempts to load the given path and store it within this {@link StampLayer}.
     *
     * @param path A path to a file to load
     * @return true if the layer was able to be loaded, false otherwise
     */
    private boolean applyLayer(final String path) {
        // Decoding happens first, so a failed load leaves the current layer and path untouched.
        final ScaledBitmap sb = decodeLayer(path);

        if (sb == null) {
            return false;
        }

        if (layer != null) {
            // The old ScaledBitmap is released with recycle, which frees its source and cached
            // copies before the reference is replaced.
            layer.release(true);
        }

        layer = sb;
        this.path = path;

        return true;
    }

    /**
     * Attempts to load the given layer. If successfully loaded, the given scale is applied.
     *
     * @param layerPath A valid file path
     * @param scale     A scale to apply to the layer
     * @return true if the stamp was successfully loaded, false otherwise
     */
    public boolean loadLayer(final String layerPath, final float scale) {
        final boolean layerLoaded = applyLayer(layerPath);

        if (layerLoaded) {
            // applyScale skips an unchanged scale, so updateBounds is still needed to size bounds
            // from the new bitmap.
            applyScale(scale);
            updateBounds();
        }

        return layerLoaded;
    }

    /**
     * Checks to see if this {@link StampLayer} has both been given a layer, and that the inner
     * layer is in a usable state.
     *
     * @return true if the inner layer is usable, false otherwise
     */
    public boolean hasLayer() {
        return layer != null && layer.hasSource();
    }

    /**
     * Requires a loaded layer. Returns the cached copy at the current scale, creating it on first
     * use.
     */
    public Bitmap getLayerBitmap() {
        return layer.getScaled(scale);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Attempts to release the inner layer, if applicable.
     *
     * @param recycle Whether or not the source bitmap should be recycled
     * @return Whether or not the operation was successful
     */
    public boolean releaseLayer(final boolean recycle) {
        // Bounds are emptied even with no layer. The layer reference is kept, so hasLayer then
        // depends on whether its source is still usable.
        bounds.setEmpty();

        if (layer == null) {
            return true; // No need to release
        }

        return layer.release(recycle);
    }

    public PointF getCenter() {
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Returns a rectangle with the same centre but twice the width and height; bounds (0, 0, 10,
     * 20) give (-5, -10, 15, 30).
     */
    public RectF getScaledBounds() {
        final float w = bounds.width(), h = bounds.height();
        return new RectF(bounds.centerX() - w, bounds.centerY() - h,
                bounds.centerX() + w, bounds.centerY() + h);
    }

    public StampLayer setPivot(final float pivotX, final float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        return this;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    /**
     * Attempt to decode a single stamp from the given {@link Uri} string. Will return null if
     * the path is empty or the decoded bitmap is not usable.
     *
     * @return a {@link ScaledBitmap} wrapping the decoded bitmap, or null
     */
    private static ScaledBitmap decodeLayer(final String layerPath) {
        if (TextUtils.isEmpty(layerPath)) {
            return null; // There is no layer currently
        }
        Bitmap result = null;

        // The path is parsed as a Uri and only its path component reaches decodeFile, so file URIs
        // and plain paths both work. A null or unusable decode yields null.
        final Bitmap bm = BitmapFactory.decodeFile(Uri.parse(layerPath).getPath());
        if (BitmapUtils.isBitmapUsable(bm)) {
            result = bm;
        }

        return result == null ? null : new ScaledBitmap(result);
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean setAlpha(float alpha) {
        this.alpha = alpha;
        return flipped;
    }
}

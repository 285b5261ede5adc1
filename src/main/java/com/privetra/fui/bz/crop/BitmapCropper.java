package com.privetra.fui.bz.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images with a sample size and cuts bitmaps to a rectangle. A max size of -1 means no
 * bound; otherwise the sample size doubles while the longer side is at least twice that size.
 */
public class BitmapCropper {

    public static BitmapFactory.Options decodeBounds(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, int maxSize, int sample) throws IOException {
        BitmapFactory.Options bounds = decodeBounds(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds, maxSize, sample);
        try (InputStream in = open(context, uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("cannot decode " + uri);
            return bitmap;
        }
    }

    public static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize, 1);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeScaled(String path, int size) {
        return decodeFile(path, size);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxSize, int sample) {
        int sampleSize = Math.max(1, sample);
        if (maxSize <= 0) return sampleSize;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Returns the source itself when the rectangle covers all of it, else a new mutable bitmap.
     */
    public static Bitmap crop(Bitmap source, RectF rect) {
        Rect r = new Rect();
        rect.round(r);
        if (!r.intersect(0, 0, source.getWidth(), source.getHeight())) return source;
        if (r.width() == source.getWidth() && r.height() == source.getHeight()) return source;
        Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, -r.left, -r.top, null);
        return out;
    }

    /**
     * rect holds left, top, width and height; the cut is turned by the matrix.
     */
    public static Bitmap cropRotated(Bitmap source, RectF rect, Matrix matrix) {
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.min(Math.round(rect.right), source.getWidth() - left);
        int height = Math.min(Math.round(rect.bottom), source.getHeight() - top);
        return Bitmap.createBitmap(source, left, top, width, height, matrix, true);
    }

    /**
     * Clears the corners of a mutable bitmap outside a rounded rectangle of the given radius.
     */
    public static void roundCorners(Bitmap bitmap, float radius) {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Path corners = new Path();
        corners.setFillType(Path.FillType.EVEN_ODD);
        corners.addRect(bounds, Path.Direction.CW);
        corners.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(bitmap).drawPath(corners, clear);
    }
}

package com.privetra.fui.bz.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * Shows the image to crop, turned by its rotation and fitted into the view, with the crop
 * overlays over it. Crop rects are in the coordinates of the turned image; the unrotated matrix
 * maps them onto the view. A touch drags the hit overlay; a pinch scales its crop rect.
 */
public class CropImageView extends AppCompatImageView {

    public interface Releaser {
        void release(Bitmap bitmap);
    }

    public interface ImageGetter {
        void onRequest();
    }

    public final ArrayList<CropOverlay> cropOverlays = new ArrayList<>();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private CropImageActivity activity;
    private Releaser releaser;
    private ImageGetter imageGetter;
    private ImageInfo image;
    private Bitmap bitmap;
    private boolean capturing;
    private CropOverlay motionOverlay;
    private int motionEdge;
    private float downX, downY, lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (motionOverlay != null) motionOverlay.adjustCropRect(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setCropImageActivity(CropImageActivity activity) {
        this.activity = activity;
    }

    public void setReleaser(Releaser releaser) {
        this.releaser = releaser;
    }

    public void setImageGetter(ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
    }

    /**
     * Waits for the first layout when the view has no size yet, then fits the image and runs
     * onReady. A bitmap that is replaced by another goes to the releaser.
     */
    public void setImage(ImageInfo image, boolean resetZoom, Runnable onReady) {
        Bitmap old = bitmap;
        this.image = image;
        bitmap = image.getBitmap();
        if (old != null && old != bitmap && releaser != null) releaser.release(old);
        if (resetZoom) suppMatrix.reset();
        if (getWidth() <= 0 || getHeight() <= 0) {
            post(() -> setImage(image, false, onReady));
            return;
        }
        float w = image.getWidth(), h = image.getHeight();
        float scale = Math.min(getWidth() / w, getHeight() / h);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        setImageBitmap(bitmap);
        setImageMatrix(getImageViewMatrix());
        if (onReady != null) onReady.run();
    }

    public void clear() {
        image = null;
        bitmap = null;
        setImageBitmap(null);
    }

    public void addOverlay(CropOverlay overlay) {
        cropOverlays.add(overlay);
        invalidate();
    }

    /**
     * Maps the bitmap onto the view: its rotation, then the fit, then the zoom.
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(image == null ? new Matrix() : image.getImageMatrix());
        displayMatrix.postConcat(getUnrotatedMatrix());
        return displayMatrix;
    }

    /**
     * Maps the turned image onto the view: the fit, then the zoom.
     */
    public Matrix getUnrotatedMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    public Matrix getSuppMatrix() {
        return suppMatrix;
    }

    private float getValue(int index) {
        getUnrotatedMatrix().getValues(values);
        return values[index];
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void resetZoom() {
        suppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    public float getTransX() {
        return getValue(Matrix.MTRANS_X);
    }

    public float getTransY() {
        return getValue(Matrix.MTRANS_Y);
    }

    public float getImageW() {
        return image == null ? 0 : image.getWidth() * getValue(Matrix.MSCALE_X);
    }

    public float getImageH() {
        return image == null ? 0 : image.getHeight() * getValue(Matrix.MSCALE_Y);
    }

    /**
     * The next draw shows the image alone, for the overlay's blurred copy of it.
     */
    public void prepareCapture() {
        capturing = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (capturing) {
            capturing = false;
            return;
        }
        for (CropOverlay overlay : cropOverlays) {
            overlay.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity != null && activity.isProcessing()) return false;
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (CropOverlay overlay : cropOverlays) {
                    int edge = overlay.hitTestPoint(x, y);
                    if (edge != 1) {
                        motionOverlay = overlay;
                        motionEdge = edge;
                        downX = lastX = x;
                        downY = lastY = y;
                        overlay.setRatioMode(edge == 32 ? 2 : 3);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionOverlay != null && !scaleDetector.isInProgress()) {
                    motionOverlay.onDrag(motionEdge, downX, downY, x, y, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (motionOverlay != null) {
                    motionOverlay.setRatioMode(1);
                    motionOverlay = null;
                    if (imageGetter != null) imageGetter.onRequest();
                }
                break;
        }
        return true;
    }
}

package com.privetra.fui.bz.gallery.pager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture and lets it be pinched, double-tapped and dragged while
 * zoomed; single taps and long presses go to its listener. A picture the inflate listener accepts
 * pops in with a short scale when it is set.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnTouchImageViewListener {
        void onSingleTap(ImageView view);

        void onLongPress(ImageView view);

        /**
         * The owner lets go of the view's resources.
         */
        void onRelease();

        /**
         * The zoom or position changed.
         */
        void onStateChanged();
    }

    public interface OnInflatedListener {
        boolean shouldInflate(String path);

        void onInflated();
    }

    /**
     * Zoom limits.
     */
    public class Settings {
        float minScale;
        float maxScale;

        public Settings applyDefaults() {
            minScale = 1f;
            maxScale = 4f;
            resetZoom();
            return this;
        }
    }

    private final Settings settings = new Settings();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float scale = 1f;
    private OnTouchImageViewListener touchListener;
    private OnInflatedListener inflatedListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        settings.minScale = 1f;
        settings.maxScale = 4f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchListener != null) touchListener.onSingleTap(TouchImageView.this);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > settings.minScale) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (touchListener != null) touchListener.onLongPress(TouchImageView.this);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= settings.minScale) return false;
                userMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public Settings getSettings() {
        return settings;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchListener = listener;
    }

    public void setOnInflatedListener(OnInflatedListener listener) {
        inflatedListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before this view's fields exist.
        if (gestureDetector == null) return;
        resetZoom();
        if (drawable != null && inflatedListener != null && getTag() instanceof String
                && inflatedListener.shouldInflate((String) getTag())) {
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().scaleX(1f).scaleY(1f).withEndAction(() -> {
                if (inflatedListener != null) inflatedListener.onInflated();
            }).start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag away from the picture.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scale > settings.minScale);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(settings.minScale, Math.min(settings.maxScale, scale * factor));
        factor = target / scale;
        scale = target;
        userMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void resetZoom() {
        scale = settings.minScale;
        userMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
        if (touchListener != null) touchListener.onStateChanged();
    }
}

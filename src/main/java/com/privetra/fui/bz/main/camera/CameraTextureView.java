/*
 * A TextureView that owns a CameraController and ties the camera to the texture's lifetime: the
 * camera opens and the preview starts when the surface becomes available, and it closes when the
 * surface is destroyed. Open failures go out on mErrorSubject rather than being thrown. Once the
 * preview size is known, onMeasure keeps the view to its aspect ratio, and touches drive
 * tap-to-focus and pinch zoom.
 */
package com.privetra.fui.bz.main.camera;

import io.reactivex.subjects.PublishSubject;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;

class CameraTextureView extends TextureView {

    /**
     * Carries camera open failures to subscribers; PreviewContainer exposes it.
     */
    private final PublishSubject<Throwable> mErrorSubject = PublishSubject.create();
    private CameraController mCameraController;
    /**
     * Finger spacing at the previous pinch event, compared on each move to pick the zoom
     * direction.
     */
    private float mLastPinchDistance;
    /**
     * Zero means no ratio yet, so onMeasure keeps the size it is given.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    private final SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                // Any exception while opening is published and the preview is not started.
                mCameraController.openCamera();
            } catch (Exception ignored) {
                mErrorSubject.onNext(ignored);
                return;
            }

            int previewWidth = mCameraController.getPreviewWidth();
            int previewHeight = mCameraController.getPreviewHeight();
            // A landscape surface keeps the camera's width-by-height order and a portrait one
            // swaps it, e.g. 1440x1080 becomes 1080x1440.
            if (width > height) {
                setAspectRatio(previewWidth, previewHeight);
            } else {
                setAspectRatio(previewHeight, previewWidth);
            }
            mCameraController.startPreview(surface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mCameraController.closeCamera();
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    CameraTextureView(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        setSurfaceTextureListener(mSurfaceTextureListener);
        // The context must be an Activity, which the controller needs for display rotation; any
        // other context fails the cast.
        mCameraController = new CameraController((Activity) context);
    }

    private void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    // Operations

    public CameraController getCameraController() {
        return mCameraController;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // The else branch keeps the given height and derives width from the ratio: with ratio
            // 1080x1440 and height 1920, width becomes 1080 * 1920 / 1440 = 1440.
            if (width > height * mRatioWidth / mRatioHeight) {
                height = width * Math.max(mRatioHeight, mRatioWidth) / Math.min(mRatioHeight, mRatioWidth);
            } else {
                width = mRatioWidth * height / mRatioHeight;
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A single pointer always counts as a focus tap, sent in view pixels with the current view
        // size, and is consumed.
        if (event.getPointerCount() == 1) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            mCameraController.focusAt(touchX, touchY, getWidth(), getHeight());
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Pinch: the spacing is recorded when the second finger goes down, and each move zooms
            // one step in or out depending on whether the fingers spread or close.
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastPinchDistance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = spacing(event);
                if (distance > mLastPinchDistance) {
                    mCameraController.zoom(true);
                } else if (distance < mLastPinchDistance) {
                    mCameraController.zoom(false);
                }
                mLastPinchDistance = distance;
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Euclidean distance between the first two pointers; called only while two or more are down.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // State

    PublishSubject<Throwable> getErrorSubject() {
        return mErrorSubject;
    }
}

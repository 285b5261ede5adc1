/*
 * Drives one legacy android.hardware.Camera for a preview texture. openCamera opens camera id 0,
 * sets flash, focus, formats and sizes with a 1080:1440 ratio, rotates the preview for the current
 * display rotation and starts listening to device orientation. The preview runs on a
 * SurfaceTexture given to startPreview, and closeCamera stops and releases the camera. Touch focus
 * and zoom act on the open camera, with focusAt using mDisplayOrientation to map view pixels into
 * focus coordinates. Orientation changes keep mOrientation current so callers can rotate captured
 * JPEG frames through getOrientation.
 */
package com.privetra.fui.bz.main.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements AutoFocusCallback so focusAt can pass itself to autoFocus; the callback ignores the
 * result.
 */
class CameraController implements Camera.AutoFocusCallback {

    private Activity mActivity;
    /**
     * Height-to-width ratio set once in the constructor from the defaults, 1080 / 1440 = 0.75;
     * chooseSize only accepts sizes with exactly this ratio.
     */
    private float mAspectRatio;
    private Camera mCamera;
    /**
     * Filled by openCamera; until then its fields keep their defaults, which isFrontFacing and the
     * orientation math read.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private int mCameraId = 0;
    private Camera.Parameters mParameters;
    /**
     * Preferred preview size before opening; applyParameters overwrites both fields with the size
     * actually chosen.
     */
    private int mPreviewWidth = 1440;
    private int mPreviewHeight = 1080;
    /**
     * Rotation in degrees for captured JPEG frames, kept to 0, 90, 180 or 270 by
     * updateOrientation.
     */
    private int mOrientation = 0;
    /**
     * The value passed to setDisplayOrientation, which focusAt reuses to undo that rotation when
     * mapping touches.
     */
    private int mDisplayOrientation = 0;
    private OrientationEventListener mOrientationListener;

    CameraController(Activity activity) {
        mAspectRatio = mPreviewHeight * 1.0f / mPreviewWidth;
        mActivity = activity;
        // The listener reports only while enabled, which openCamera does after the camera info is
        // loaded.
        mOrientationListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                updateOrientation(orientation);
            }
        };
    }

    // Lifecycle

    void openCamera() {
        // Camera.open throws a RuntimeException when the camera cannot be opened; it is not caught
        // here, and CameraTextureView publishes it instead.
        mCamera = Camera.open(mCameraId);
        // Must come before updateDisplayOrientation and enabling the listener, since both read
        // facing and sensor orientation.
        Camera.getCameraInfo(mCameraId, mCameraInfo);
        applyParameters();
        updateDisplayOrientation();
        mOrientationListener.enable();
    }

    void closeCamera() {
        if (mCamera != null) {
            // Detach the preview callback, stop, release, then drop the reference so later calls
            // see null and return early.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Orientation updates stop whether or not a camera was open.
        mOrientationListener.disable();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    // Preview

    public void startPreview(SurfaceTexture surface) {
        if (mCamera == null) {
            return;
        }
        try {
            // If binding the texture fails, the stack trace is printed and startPreview is still
            // called.
            mCamera.setPreviewTexture(surface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    public void stopPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            // Exceptions from the camera are swallowed here so callers can stop the preview
            // without checking its state.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        } catch (Exception ignored) {
        }
    }

    // Defaults

    public boolean isFrontFacing() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    // Configuration

    private void applyParameters() {
        // Settings are edited locally and sent in one setParameters call at the end, so an
        // exception before that leaves the camera with none of them; mParameters is kept for zoom.
        try {
            mParameters = mCamera.getParameters();

            List<String> flashModes = mParameters.getSupportedFlashModes();
            // Flash off and auto focus are set only when the device lists them as supported.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            List<String> focusModes = mParameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            mParameters.setPreviewFormat(ImageFormat.NV21);
            mParameters.setPictureFormat(ImageFormat.JPEG);
            mParameters.setExposureCompensation(0);

            // The preview size is chosen and stored first, so the picture size search then prefers
            // the width closest to the chosen preview width.
            Camera.Size previewSize = chooseSize(mParameters.getSupportedPreviewSizes());
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            mParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

            Camera.Size pictureSize = chooseSize(mParameters.getSupportedPictureSizes());
            mParameters.setPictureSize(pictureSize.width, pictureSize.height);

            mCamera.setParameters(mParameters);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Keeps sizes whose height equals width times mAspectRatio and prefers the width nearest
     * mPreviewWidth, returning at once on an exact match. Example with ratio 0.75 and width 1440:
     * from 640x480, 1280x720, 1280x960 it skips 1280x720, keeps 640x480 (distance 800), then
     * 1280x960 (distance 160). With no size of that ratio, index 0 is returned; the list must not
     * be empty.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        int choosen = 0;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size.width * mAspectRatio == size.height) {
                int distance = Math.abs(mPreviewWidth - size.width);
                if (distance == 0) {
                    return size;
                }
                if (minDistance > distance) {
                    choosen = i;
                    minDistance = distance;
                }
            }
        }
        return sizes.get(choosen);
    }

    /**
     * Rotates the preview to match the current display rotation.
     */
    private void updateDisplayOrientation() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        int rotation = display.getRotation();
        int degrees = 0;
        // Converts Surface rotation constants to degrees; any other value leaves 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        // Front cameras are mirrored, so sensor and display rotations are added and negated; back
        // cameras subtract. Example: back sensor at 90 with display at 270 gives (90 - 270 + 360)
        // % 360 = 180; front sensor at 270 with display at 90 gives (360 - 0) % 360 = 0.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
        } else {
            result = (mCameraInfo.orientation - degrees + 360) % 360;
        }
        mDisplayOrientation = result;
        mCamera.setDisplayOrientation(result);
    }

    /**
     * Change mOrientation on device rotation, then provide taken pictures with appropriate
     * rotation. This is not related to {@link #updateDisplayOrientation()}. This is only
     * rotation inside encoded images.
     */
    private void updateOrientation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Rounds to the nearest multiple of 90 by integer division: 44 becomes 0, 46 becomes 90
        // and 350 becomes 360, which the modulo below folds back.
        orientation = (orientation + 45) / 90 * 90;
        // Example: with the device at 90, a back sensor at 90 gives 180, and a front sensor at 270
        // gives (270 - 90 + 360) % 360 = 180.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.mOrientation = (mCameraInfo.orientation - orientation + 360) % 360;
        } else {
            this.mOrientation = (mCameraInfo.orientation + orientation) % 360;
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    // Operations

    public void takePicture(Camera.PictureCallback pictureCallback) {
        // No shutter or raw callback is passed; only the JPEG callback receives data.
        mCamera.takePicture(null, null, pictureCallback);
    }

    public void focusAt(int x, int y, int previewWidth, int previewHeight) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception ignored) {
        }
        if (parameters == null) {
            return;
        }

        // Focus areas are set only when supported; otherwise autoFocus still runs with the
        // unchanged parameters.
        if (parameters.getMaxNumFocusAreas() > 0) {
            // Half-side of the touch square is one eighth of the smaller view side, e.g. 135 px on
            // a 1080x1440 view.
            int radius = (int) (Math.min(previewWidth, previewHeight) * 0.125f);

            // Map the touch area into the camera's -1000..1000 coordinate space, undoing the
            // display rotation and the front camera mirroring
            Matrix matrix = new Matrix();
            matrix.setScale(isFrontFacing() ? -1 : 1, 1);
            matrix.postRotate(mDisplayOrientation);
            matrix.postScale(previewWidth / 2000f, previewHeight / 2000f);
            matrix.postTranslate(previewWidth / 2f, previewHeight / 2f);
            // The forward matrix maps camera coordinates to view pixels, so its inverse maps the
            // touch square back. Example: back camera, rotation 0, 1080x1440 view, touch at the
            // center gives about ±250 horizontally and ±188 vertically.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF area = new RectF(x - radius, y - radius, x + radius, y + radius);
            inverse.mapRect(area);
            int left = Math.round(area.left);
            int right = Math.round(area.right);
            int top = Math.round(area.top);
            int bottom = Math.round(area.bottom);

            // Clamp to the camera range, since touches near an edge map past ±1000.
            if (left < -1000) {
                left = -1000;
            }
            if (top < -1000) {
                top = -1000;
            }
            if (right > 1000) {
                right = 1000;
            }
            if (bottom > 1000) {
                bottom = 1000;
            }

            ArrayList<Camera.Area> focusAreas = new ArrayList<>();
            // One focus area with weight 600.
            focusAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 600));
            parameters.setFocusAreas(focusAreas);
        }

        try {
            // Any running focus is cancelled before the new area is applied, then auto focus
            // restarts with this object as callback.
            mCamera.cancelAutoFocus();
            mCamera.setParameters(parameters);
            mCamera.autoFocus(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void zoom(boolean zoomIn) {
        // Works on the mParameters cached by applyParameters, moving one zoom step per call and
        // holding at 0 and getMaxZoom.
        if (!mParameters.isZoomSupported()) {
            return;
        }
        int maxZoom = mParameters.getMaxZoom();
        int zoom = mParameters.getZoom();
        if (zoomIn) {
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (zoom > 0) {
            zoom--;
        }
        mParameters.setZoom(zoom);
        mCamera.setParameters(mParameters);
    }

    // Getter

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }
}

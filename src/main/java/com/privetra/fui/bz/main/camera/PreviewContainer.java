/*
 * A FrameLayout created with one full-size CameraTextureView, -1 being MATCH_PARENT, which it
 * exposes with its error subject to PhotoPreviewManager and PhotoCapture.
 */
package com.privetra.fui.bz.main.camera;

import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

class PreviewContainer extends FrameLayout {

    PreviewContainer(Context context) {
        super(context);
        addCameraView(context);
    }

    private void addCameraView(Context context) {
        CameraTextureView cameraView = new CameraTextureView(context);
        addView(cameraView, new FrameLayout.LayoutParams(-1, -1));
    }

    // Operations

    CameraTextureView findCameraView() {
        // Returns the first direct child that is a CameraTextureView, or null, which
        // getErrorSubject passes on.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof CameraTextureView) {
                return (CameraTextureView) child;
            }
        }
        return null;
    }

    PublishSubject<Throwable> getErrorSubject() {
        CameraTextureView cameraView = findCameraView();
        return (cameraView != null)
                ? cameraView.getErrorSubject()
                : null;
    }
}

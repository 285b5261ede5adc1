/*
 * Shows and hides a floating camera preview inside a host FrameLayout and turns it into a photo.
 * mActive is the on/off flag: togglePreview, capturePhoto and the dismiss paths flip it and
 * refresh the menu icon, while showPreview acts only while it is set. Dismissal closes the camera
 * at once and removes the PreviewContainer, found by the photo_preview id, through a task posted
 * on BaseApplication whose Disposable is kept so stop can cancel it. attachViews must run before
 * showing, or nothing is added.
 */
package com.privetra.fui.bz.main.camera;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;


import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.bundle.main.Size;
import com.privetra.fui.utils.UiUtils;

import java.util.concurrent.TimeUnit;

public class PhotoPreviewManager {

    /**
     * Visibility requests land here and are debounced by 100 ms on the main thread before
     * onVisibilityChanged sees them.
     */
    private final PublishSubject<Boolean> mVisibilitySubject = PublishSubject.create();
    private volatile boolean mActive;
    private FrameLayout mContainer;
    private MenuItem mMenuItem;
    private Disposable mSubscription;

    public PhotoPreviewManager() {
        mVisibilitySubject
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onVisibilityChanged)
                .subscribe();
    }

    public void setRequestVisible(boolean visible) {
        mVisibilitySubject.onNext(visible);
    }

    private void onVisibilityChanged(Boolean visible) {
        // A request to make the host visible while the preview is up dismisses the preview; other
        // requests are ignored.
        if (visible && isActive()) {
            dismissPreview();
        }
    }

    public void attachViews(FrameLayout container, MenuItem item) {
        mMenuItem = item;
        mContainer = container;
    }

    public void showPreview(Activity context, Rect rect) {
        if (!mActive) {
            return;
        }
        if (mContainer == null || rect == null) {
            return;
        }

        // Three cases: an existing PreviewContainer is moved and resized to rect; no view means a
        // new one is added with its error listener; any other view with the photo_preview id is
        // removed.
        View preview = findPreviewView();
        if (preview instanceof PreviewContainer) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
            params.width = rect.width();
            params.height = rect.height();
            params.topMargin = rect.top;
            params.leftMargin = rect.left;
            preview.requestLayout();
        } else if (preview == null) {
            FrameLayout.LayoutParams params;
            PreviewContainer container = new PreviewContainer(context);
            container.setId(R.id.photo_preview);

            params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.topMargin = rect.top;
            params.leftMargin = rect.left;

            mContainer.addView(container, params);
            bindErrorListener(container);
        } else {
            mContainer.removeView(preview);
        }
    }

    private void bindErrorListener(PreviewContainer container) {
        PublishSubject<Throwable> subject = container.getErrorSubject();
        if (subject == null) {
            return;
        }

        subject.subscribe(this::onPermissionError);
    }

    /**
     * A camera open error shows the camera permission message and dismisses after a 200 ms delay.
     */
    private void onPermissionError(Throwable throwable) {
        UiUtils.showShortToastRes(R.string.permission_msg_camera);
        dismissPreviewDelayed(true);
    }

    public boolean dismissPreview() {
        return dismissPreviewDelayed(false);
    }

    /**
     * Returns false and does nothing when already inactive, so repeated dismissals have no effect.
     */
    private boolean dismissPreviewDelayed(boolean delay) {
        if (!mActive) {
            return false;
        }

        mActive = false;

        scheduleRemove(delay);
        updateMenuIcon();
        return true;
    }

    private void removePreviewNow() {
        scheduleRemove(false);
    }

    /**
     * The camera is released at once; only view removal is deferred, by 200 ms or 0 ms, and the
     * returned Disposable replaces mSubscription.
     */
    private void scheduleRemove(boolean delay) {
        releaseCamera(findPreviewView());
        int time = (delay) ? 200 : 0;
        mSubscription = BaseApplication
                .getInstance()
                .postTaskDelayed(this::runRemoveTask, time);
    }

    private void runRemoveTask() {
        removePreviewView();
    }

    private void removePreviewView() {
        // Skips removal when there is no pending task or it was disposed.
        if (isCameraUnavailable()) {
            return;
        }
        View preview = findPreviewView();
        if (preview != null && mContainer != null) {
            mContainer.removeView(preview);
        }
    }

    private void releaseCamera(View preview) {
        if (!(preview instanceof PreviewContainer)) {
            return;
        }
        CameraTextureView textureView = ((PreviewContainer) preview).findCameraView();
        if (textureView == null) {
            return;
        }

        CameraController cameraController = textureView.getCameraController();
        cameraController.stopPreview();
        cameraController.closeCamera();
    }

    public boolean togglePreview(Activity context, Rect rect) {
        // Flips first so showPreview sees mActive set; turning off removes the preview without
        // delay.
        mActive = !mActive;
        if (mActive) {
            showPreview(context, rect);
        } else {
            removePreviewNow();
        }
        updateMenuIcon();
        return mActive;
    }

    public boolean isActive() {
        return mActive;
    }

    private void updateMenuIcon() {
        if (mMenuItem == null) {
            return;
        }

        int icon = (mActive) ? R.drawable.ic_v_clear_golden : R.drawable.ic_v_photo_camera;
        mMenuItem.setIcon(icon);
    }

    private View findPreviewView() {
        if (mContainer == null) {
            return null;
        }

        return mContainer.findViewById(R.id.photo_preview);
    }

    public Observable<Object> capturePhoto(Size size) {
        // Marks the preview inactive as soon as the Observable is built, before anyone subscribes;
        // the capture itself starts on subscription.
        mActive = false;
        updateMenuIcon();
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> startCapture(size, emitter));
    }

    private void startCapture(Size size, ObservableEmitter emitter) {
        View preview = findPreviewView();
        if (!(preview instanceof PreviewContainer)) {
            return;
        }

        PhotoCapture.capture((PreviewContainer) preview, size).subscribe(
                bitmap -> onCaptured(emitter, bitmap),
                throwable -> onCaptureError(emitter, throwable));
    }

    private void onCaptured(ObservableEmitter emitter, Bitmap bitmap) {
        removePreviewNow();
        emitter.onNext(bitmap);
    }

    /**
     * Both outcomes remove the preview first; an error emits the integer 1 instead of a bitmap so
     * subscribers can tell the two apart.
     */
    private void onCaptureError(ObservableEmitter emitter, Throwable throwable) {
        removePreviewNow();
        emitter.onNext(1);
        UiUtils.logThrowable(throwable);
    }

    // State

    private boolean isCameraUnavailable() {
        return mSubscription == null
                || mSubscription.isDisposed();
    }

    // Lifecycle

    public void stop() {
        // Schedules the removal, then cancels the pending task if it is still live.
        removePreviewNow();

        if (!isCameraUnavailable()) {
            mSubscription.dispose();
        }
    }
}

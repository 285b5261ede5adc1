/*
 * Runs a scale hint on a MainView. run() plays a scale animation with a highlight, then shows a
 * photo-scaling guide popup; dismissing it shows a frame-scaling popup after a delay. The Handler
 * carries two empty timer messages whose presence alone is read: a delayed-show timer armed in the
 * constructor, and a 2 s auto-hide timer armed each time a popup is created. tryDismissHint uses
 * them to swallow dismiss attempts while either timer is pending.
 */
package com.privetra.fui.editor.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;

import com.privetra.fui.R;
import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.WeakContextHandler;

public class ScaleHintController implements Runnable {

    /**
     * When either message arrives, handling it only removes any remaining messages of that code.
     */
    private final int autoHideWhat = 1;
    private final int delayShowWhat = 2;

    private Activity activity;
    private MainView mainView;
    private Handler handler;
    private PopupWindow hintPopup;

    ScaleHintController(Activity activity, MainView mainView, int delayMillis) {
        this.activity = activity;
        this.mainView = mainView;
        handler = new WeakContextHandler(activity, this::dispatchMessage);
        // The delayed-show timer covers the given delay plus one animation duration.
        scheduleDelayedShow(delayMillis + AnimationConfig.getHintAnimationDuration());
    }

    private void dispatchMessage(Context context, Message message) {
        switch (message.what) {
            case autoHideWhat:
                cancelAutoHide();
                break;
            case delayShowWhat:
                cancelDelayedShow();
                break;
            default:
                break;
        }
    }

    private void flashHighlight(MainView mainView, int onHintTime) {
        mainView.check(true);
        // The highlight is cleared 200 ms after the animation duration, posted on the view rather
        // than the handler.
        mainView.postDelayed(() -> clearHighlight(mainView), (long) onHintTime + 200L);
    }

    private static void clearHighlight(MainView mainView) {
        mainView.check(false);
    }

    private PopupWindow createPhotoHintPopup() {
        Point position = mainView.getPhotoScaleHintPosition();
        return createHintPopup(position, R.string.first_hint_scale_photo);
    }

    private PopupWindow createFrameHintPopup() {
        Point position = mainView.getFrameScaleHintPosition();
        return createHintPopup(position, R.string.first_hint_scale_frame);
    }

    private PopupWindow createHintPopup(Point position, int messageRes) {
        return createPopup(
                AnimationConfig.getHintShowDuration(),
                messageRes,
                2,
                position.x,
                position.y);
    }

    private void showPhotoHint(Handler handler) {
        hintPopup = createPhotoHintPopup();
        if (hintPopup == null) {
            return;
        }
        // A null popup ends the sequence: no listener is set, so the frame hint never follows.
        hintPopup.setOnDismissListener(() -> onPhotoHintDismissed(handler));
    }

    private void onPhotoHintDismissed(Handler handler) {
        cancelAutoHide();
        // Clearing the auto-hide timer lets tryDismissHint act at once; createPopup arms it again
        // when the frame hint appears after the interval.
        handler.postDelayed(this::showFrameHint, AnimationConfig.getHintIntervalDelay());
    }

    private void showFrameHint() {
        hintPopup = createFrameHintPopup();
        if (hintPopup == null) {
            return;
        }
        hintPopup.setOnDismissListener(this::onFrameHintDismissed);
    }

    private void onFrameHintDismissed() {
        cancelAutoHide();
    }

    private Animator.AnimatorListener createAnimationEndListener() {
        return new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showPhotoHint(handler);
            }
        };
    }

    private PopupWindow createPopup(long showHintTime, int text, int gravity, int offsetX, int offsetY) {
        // The auto-hide timer is armed before the popup is requested, even if showGuidePopup
        // returns null.
        scheduleAutoHide();
        return UiUtils.showGuidePopup(
                activity,
                mainView,
                showHintTime,
                text,
                gravity,
                offsetX,
                offsetY);
    }

    private void cancelDelayedShow() {
        handler.removeMessages(delayShowWhat);
    }

    private void scheduleDelayedShow(int delayMillis) {
        handler.sendEmptyMessageDelayed(delayShowWhat, (long) delayMillis);
    }

    private boolean hasPendingShow() {
        return handler.hasMessages(delayShowWhat);
    }

    private void scheduleAutoHide() {
        handler.sendEmptyMessageDelayed(autoHideWhat, 2000L);
    }

    private void cancelAutoHide() {
        handler.removeMessages(autoHideWhat);
    }

    private boolean hasPendingAutoHide() {
        return handler.hasMessages(autoHideWhat);
    }

    private void playScaleAnimation() {
        // Each animated value goes to MainView's hint scale listener; the end listener starts the
        // photo hint, and the highlight lasts the same duration.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0F, 0.9F, 1.1111112F)
                .setDuration(AnimationConfig.getHintAnimationDuration());
        scaleAnimator.addUpdateListener(mainView.getHintScaleUpdater());

        scaleAnimator.addListener(createAnimationEndListener());
        flashHighlight(mainView, AnimationConfig.getHintAnimationDuration());
        scaleAnimator.start();
    }

    @Override
    public void run() {
        // A dead activity skips the whole sequence, so no popup is shown.
        if (!UiUtils.isActivityAlive(activity)) {
            return;
        }
        playScaleAnimation();
    }

    boolean tryDismissHint() {
        // A pending delayed show counts as handled without dismissing anything. A showing popup is
        // dismissed only once its 2 s auto-hide timer has expired, and true is returned either
        // way; false means no hint was involved.
        if (hasPendingShow()) {
            return true;
        } else if (hintPopup != null && hintPopup.isShowing()) {
            if (hasPendingAutoHide()) {
                return true;
            }
            hintPopup.dismiss();
            return true;
        }
        return false;
    }
}

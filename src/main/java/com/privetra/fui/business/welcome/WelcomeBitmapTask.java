/*
 * Sets up the breakable welcome screen and the phase icon that appears after it breaks.
 * onPreExecute attaches a BrokenView touch overlay and starts an animated background. When a touch
 * breaks the view, onFalling hides the slogan, stops the background and shows physics or
 * fireworks. onFallingEnd renders a phase icon off the main thread and, a second later, pins it in
 * a RotatingTagView near the top-right corner. The AsyncTask body only delegates to
 * renderInBackground and showBitmap, which do nothing here, and release detaches the overlay and
 * cancels the task.
 */
package com.privetra.fui.business.welcome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.pay.GradientHelper;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.widget.broken.BrokenCallback;
import com.privetra.fui.widget.broken.BrokenTouchListener;
import com.privetra.fui.widget.broken.BrokenView;
import com.privetra.fui.widget.phase.PhaseView;
import com.privetra.fui.widget.tilt.RotatingTagView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class WelcomeBitmapTask extends AsyncTask<Activity, Void, Bitmap> {
    private final WelcomeActivity activity;
    private final View brokenViewRoot;
    private RotatingTagView tipOverlay;
    private AnimationDrawable loadingAnimation;
    /**
     * Smoothing for the tip overlay, set in renderBitmap before the bitmap is emitted, so
     * applyBitmap reads the value from the same render.
     */
    private float brightness;

    WelcomeBitmapTask(WelcomeActivity activity) {
        this.activity = new WeakReference<>(activity).get();
        this.brokenViewRoot = this.activity.findViewById(R.id.broken_view_root);
    }

    void release() {
        if (tipOverlay != null && UiUtils.isActivityAlive(activity)) {
            tipOverlay.detachFrom(activity);
        }
        // cancel(true) interrupts doInBackground if it is running; the overlay is detached only
        // while the activity is still alive.
        cancel(true);
    }

    @Override
    protected Bitmap doInBackground(Activity... activities) {
        return renderInBackground(activities);
    }

    private Bitmap renderBitmap(Context context) {
        PhaseView iconView = new PhaseView(context);
        iconView.setCalendar(Calendar.getInstance());
        int s = UiUtils.dpToPxInt(20);
        // The view is never attached to a window, so it is laid out by hand as a 20dp square
        // before it can be captured.
        iconView.layout(0, 0, s, s);
        iconView.prepare(iconView, s);
        brightness = invertScale(Math.abs(iconView.getPhasePercent()));
        Bitmap bitmap = UiUtils.captureViewBitmapArgb(iconView);
        // A failed capture yields null, which applyBitmap treats as nothing to show.
        if (bitmap == null) return null;
        return BitmapUtils.createBlurredShadow(bitmap, UiUtils.dpToPxInt(2), -1);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    private void attachTouchListener(WelcomeActivity activity, RotatingTagView tipOverlay, View brokenViewRoot) {
        final BrokenView touchView = BrokenView.attach(activity);
        touchView.setTag(R.id.track_ignore_tag, true);
        // Callbacks from the broken view are posted to the front of the main queue so they run
        // before other pending UI work.
        final Handler handler = new Handler(activity.getMainLooper());
        touchView.setCallback(new BrokenCallback() {
            @Override
            public void onFalling(View v) {
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        dismissSlogan(activity, brokenViewRoot, tipOverlay);
                    }

                    private void dismissSlogan(WelcomeActivity activity, View brokenViewRoot, RotatingTagView tipOverlay) {
                        if (activity == null) return;
                        activity.setTitle2("Falling");
                        UiUtils.vibrateLong(activity);
                        View slogan = activity.findViewById(R.id.slogan);
                        if (slogan != null) {
                            slogan.clearAnimation();
                            slogan.setVisibility(View.INVISIBLE);
                        }
                        if (brokenViewRoot != null) {
                            // Any non-null tag enables stopAnimationIfAttached, which does nothing
                            // until the view has broken.
                            brokenViewRoot.setTag(new Object());
                            brokenViewRoot.setBackground(null);
                        }

                        stopAnimationIfAttached();
                        if (tipOverlay != null) tipOverlay.detachFrom(activity);
                        // Fireworks are shown only when showPhysics returns false.
                        if (!activity.showPhysics()) {
                            activity.showFireworks();
                        }
                    }
                });
            }

            @Override
            public void onFallingEnd(View v) {
                // Detaching the broken overlay is queued at the front of the main queue; the
                // render chain below logs any error and discards its final value.
                handler.postAtFrontOfQueue(() -> BrokenView.detach(activity, touchView));
                // Render the icon off the main thread, then show it on the overlay after a short delay
                Observable
                        .fromCallable((Callable<Bitmap>) () -> renderBitmapFor(activity))
                        .subscribeOn(Schedulers.io())
                        .delay(1L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(bitmap -> applyBitmapStep(bitmap))
                        .map(flag -> checkBackEnabled(activity, flag))
                        .subscribe(Functions.emptyConsumer(), (Consumer<Throwable>) error -> handleError(error));
            }

            private Bitmap renderBitmapFor(WelcomeActivity activity) {
                return renderBitmap(activity);
            }

            private Boolean applyBitmapStep(Bitmap bitmap) {
                return applyBitmap(WelcomeBitmapTask.this.activity, bitmap);
            }

            private Boolean checkBackEnabled(WelcomeActivity activity, Boolean flag) {
                return activity.isBackEnabled();
            }

            private void handleError(Throwable error) {
                UiUtils.logThrowable(error);
            }
        });
        // The break radius is a fifth of the shorter screen side, for example 216px on a 1080x1920
        // screen.
        BrokenTouchListener touchListener = new BrokenTouchListener.Builder(touchView).setDuration(AnimationConfig.getBrokenDuration()).setRadius(UiUtils.screenHeight > UiUtils.screenWidth ? UiUtils.screenWidth / 5 : UiUtils.screenHeight / 5).build();
        if (brokenViewRoot != null) {
            brokenViewRoot.setOnTouchListener(touchListener);
        }
    }

    private boolean applyBitmap(WelcomeActivity activity, Bitmap bitmap) {
        if (UiUtils.isActivityAlive(activity) && bitmap != null) {
            tipOverlay = RotatingTagView.attachTo(activity);
            Pair<Integer, Integer> screenSize = UiUtils.getScreenSize();
            // Offsets scale 200px from a 1080x1920 reference: on a 720x1280 screen both are 133,
            // so the icon sits at (587, 133) from the top-left.
            int heightOffset = (int) (200f * (screenSize.second / 1920f));
            int widthOffset = (int) (200f * (screenSize.first / 1080f));
            Point touchPoint = new Point(screenSize.first - widthOffset, heightOffset);
            tipOverlay.setSmoothing(brightness)
                    .setPoints(new Point[]{touchPoint})
                    .setIcon(bitmap);
            tipOverlay.setClickListener(view -> dispatchClick(activity, view));
            // Returns true only when the activity is alive and a bitmap was rendered; otherwise
            // nothing is attached.
            return true;
        }
        return false;
    }

    private static void dispatchClick(WelcomeActivity activity, View view) {
        activity.onClick(view);
    }

    @Override
    protected void onPreExecute() {
        WelcomeActivity activity = this.activity;
        if (activity == null) return;
        // If the activity is null, neither the touch overlay nor the background animation is set
        // up, and loadingAnimation stays null.
        attachTouchListener(activity, tipOverlay, brokenViewRoot);
        View welcomeView = activity.findViewById(R.id.welcome_root_view);
        if (welcomeView == null) return;
        loadingAnimation = GradientHelper.applyAnimatedBackground(BaseApplication.getInstance(), welcomeView);
    }

    private void stopAnimationIfAttached() {
        // Stops the background only after dismissSlogan has tagged the broken root, so calls made
        // before the break leave the animation running.
        View slogan = brokenViewRoot;
        if (slogan == null) return;
        if (slogan.getTag() == null) {
            return;
        }
        GradientHelper.stopAnimation(loadingAnimation);
    }

    public void startAnimation() {
        GradientHelper.startAnimation(loadingAnimation);
    }

    /**
     * Follows the same tag rule as stopAnimationIfAttached, so before the break this does nothing.
     */
    public void stopAnimation() {
        stopAnimationIfAttached();
    }

    /**
     * Hook run on the background thread; it returns null here, and onPostExecute passes that on to
     * showBitmap.
     */
    protected Bitmap renderInBackground(Activity... activities) {
        return null;
    }

    /**
     * Hook run on the main thread with the background result; it is empty here.
     */
    protected void showBitmap(Bitmap bitmap) {
    }

    /**
     * Maps 0 to 0.9 and 1 to 0 linearly, so 0.5 gives 0.45; inputs above 1 give negative values.
     */
    private float invertScale(float scale) {
        return scale * (-0.9f) + 0.9f;
    }
}

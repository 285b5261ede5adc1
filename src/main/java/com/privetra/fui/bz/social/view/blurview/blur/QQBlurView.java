package com.privetra.fui.bz.social.view.blurview.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.privetra.fui.bz.social.view.blurview.algorithm.BlurHelper;

/**
 * Live frosted-glass view: before each frame it draws the part of the target view that lies
 * under the blur view into a bitmap scaled down by the blur scale, blurs it and draws it stretched
 * over its own bounds.
 */
public class QQBlurView extends View {
    private final int[] blurLocation = new int[2];
    private final int[] targetLocation = new int[2];
    private final Rect bounds = new Rect();
    private View blurView = this;
    private View targetView;
    private int blurRadius = 1;
    private int blurScale = 1;
    private int eraseColor;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private boolean running;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (running) blur();
        return true;
    };

    public QQBlurView(Context context) {
        super(context);
    }

    public QQBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurView(QQBlurView blurView) {
        this.blurView = blurView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setBlurScale(int blurScale) {
        this.blurScale = Math.max(1, blurScale);
    }

    public void setEraseColor(int eraseColor) {
        this.eraseColor = eraseColor;
    }

    /** Makes the bitmap for the blur view's current size and starts following the target. */
    public void prepare() {
        int width = Math.max(1, blurView.getWidth() / blurScale);
        int height = Math.max(1, blurView.getHeight() / blurScale);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        running = true;
        if (targetView != null) targetView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public void blur() {
        if (targetView == null || bitmap == null) return;
        bitmap.eraseColor(eraseColor);
        blurView.getLocationInWindow(blurLocation);
        targetView.getLocationInWindow(targetLocation);
        bitmapCanvas.save();
        bitmapCanvas.scale(1f / blurScale, 1f / blurScale);
        bitmapCanvas.translate(targetLocation[0] - blurLocation[0], targetLocation[1] - blurLocation[1]);
        targetView.draw(bitmapCanvas);
        bitmapCanvas.restore();
        BlurHelper.blur(bitmap, blurRadius);
        blurView.invalidate();
    }

    /** Stops following the target; the last blurred picture stays. */
    public void stop() {
        running = false;
        if (targetView != null) targetView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    /** Drops the target and the picture. */
    public void reset() {
        stop();
        targetView = null;
        bitmap = null;
        bitmapCanvas = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurView != this || bitmap == null) return;
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, bounds, null);
    }
}

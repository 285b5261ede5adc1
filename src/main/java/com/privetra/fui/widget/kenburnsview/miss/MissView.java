package com.privetra.fui.widget.kenburnsview.miss;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap filling the view while slowly zooming and drifting back and forth (a Ken Burns
 * effect), for as long as the view is attached.
 */
public class MissView extends View {

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private float progress;
    private ValueAnimator animator;

    public MissView(Context context) {
        this(context, null);
    }

    public MissView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(10000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Covers the view, then zooms up to 20 % more and moves across the spare width.
        float cover = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float scale = cover * (1f + 0.2f * progress);
        float spareX = bitmap.getWidth() * scale - getWidth();
        float spareY = bitmap.getHeight() * scale - getHeight();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-spareX * progress, -spareY / 2);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}

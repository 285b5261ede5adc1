package com.privetra.fui.widget.broken;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

/**
 * A layer over the activity that shows a broken view: cracks run out from the touch point, then
 * the wedge-shaped pieces between them fall off the bottom of the screen.
 */
public class BrokenView extends View {
    private static final int PIECES = 8;
    private final Paint crackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path[] pieces = new Path[PIECES];
    private final float[] drift = new float[PIECES];
    private BrokenCallback callback;
    private View target;
    private Bitmap snapshot;
    private float left, top, touchX, touchY, radius;
    private float progress = -1;

    public BrokenView(Context context) {
        super(context);
        crackPaint.setColor(Color.WHITE);
        crackPaint.setStrokeWidth(2);
    }

    public static BrokenView attach(Activity activity) {
        BrokenView view = new BrokenView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static void detach(Activity activity, BrokenView view) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(view);
        if (view.snapshot != null) view.snapshot.recycle();
    }

    public void setCallback(BrokenCallback callback) {
        this.callback = callback;
    }

    boolean isBroken() {
        return snapshot != null;
    }

    void start(View target, Bitmap snapshot, float left, float top, float x, float y, int radius, int duration) {
        this.target = target;
        this.snapshot = snapshot;
        this.left = left;
        this.top = top;
        this.touchX = x;
        this.touchY = y;
        this.radius = radius;
        float far = 2f * (snapshot.getWidth() + snapshot.getHeight());
        for (int i = 0; i < PIECES; i++) {
            double a1 = 2 * Math.PI * i / PIECES, a2 = 2 * Math.PI * (i + 1) / PIECES;
            Path p = new Path();
            p.moveTo(x, y);
            p.lineTo(x + (float) Math.cos(a1) * far, y + (float) Math.sin(a1) * far);
            p.lineTo(x + (float) Math.cos(a2) * far, y + (float) Math.sin(a2) * far);
            p.close();
            pieces[i] = p;
            drift[i] = (float) Math.cos((a1 + a2) / 2);
        }
        progress = 0;
        invalidate();
        postDelayed(() -> fall(duration), duration / 4);
    }

    private void fall(int duration) {
        if (callback != null) callback.onFalling(target);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (callback != null) callback.onFallingEnd(target);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (snapshot == null || snapshot.isRecycled() || progress < 0) return;
        canvas.translate(left, top);
        float fallen = progress * (getHeight() + snapshot.getHeight());
        for (int i = 0; i < PIECES; i++) {
            canvas.save();
            canvas.translate(drift[i] * fallen / 4, fallen * (1 + i % 3) / 3);
            canvas.rotate(drift[i] * 30 * progress, touchX, touchY);
            canvas.clipPath(pieces[i]);
            canvas.drawBitmap(snapshot, 0, 0, null);
            canvas.restore();
        }
        if (progress == 0) {
            for (int i = 0; i < PIECES; i++) {
                double a = 2 * Math.PI * i / PIECES;
                canvas.drawLine(touchX, touchY, touchX + (float) Math.cos(a) * radius, touchY + (float) Math.sin(a) * radius, crackPaint);
            }
        }
    }
}

package com.privetra.fui.widget.mesh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.bitmap.BitmapUtils;

/**
 * The "Aladdin" (genie) effect of the stamp editors: the saved stamp bitmap is drawn through a
 * mesh that narrows and slides into an end point, the top rows first, as if sucked into a lamp.
 * The view it belongs to calls draw from its onDraw while the animation runs.
 */
public class MeshFlipper {
    private static final int MESH_WIDTH = 16;
    private static final int MESH_HEIGHT = 16;

    public interface AnimationFinishListener {
        void onFinish(boolean finished);
    }

    private final View view;
    private final float[] verts = new float[(MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2];
    private Bitmap bitmap;
    private final Rect rect = new Rect();
    private Point endPoint;
    private ValueAnimator animator;
    private float progress;

    public MeshFlipper(View view, Bitmap bitmap, Rect rect, Point endPoint) {
        this.view = view;
        this.endPoint = endPoint;
        setup(view.getContext(), bitmap, rect);
    }

    public void setup(Context context, Bitmap bitmap, Rect rect) {
        this.bitmap = bitmap;
        this.rect.set(rect);
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Keeps the animated area where it was relative to the view after the view is resized.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw <= 0 || oldh <= 0) {
            return;
        }
        float sx = (float) w / oldw;
        float sy = (float) h / oldh;
        rect.set((int) (rect.left * sx), (int) (rect.top * sy), (int) (rect.right * sx), (int) (rect.bottom * sy));
    }

    public boolean hasBitmap() {
        return BitmapUtils.isBitmapUsable(bitmap);
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Plays the flight into the end point, or out of it when reverse is set. The listener hears
     * true once the animation has run to its end; false at once when there is nothing to play.
     */
    public boolean start(boolean reverse, final AnimationFinishListener listener) {
        if (!hasBitmap() || rect.isEmpty()) {
            if (listener != null) listener.onFinish(false);
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = reverse ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(AnimationConfig.scaledDuration600());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            view.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.invalidate();
                if (listener != null) listener.onFinish(true);
            }
        });
        animator.start();
        return true;
    }

    public void draw(Canvas canvas) {
        if (!hasBitmap()) {
            return;
        }
        float endX = endPoint == null ? rect.centerX() : endPoint.x;
        float endY = endPoint == null ? rect.top : endPoint.y;
        int index = 0;
        for (int row = 0; row <= MESH_HEIGHT; row++) {
            float v = (float) row / MESH_HEIGHT;
            // The top row sets off first and the bottom row last; each row is done at progress 1.
            float t = Math.max(0f, Math.min(1f, progress * 2f - v));
            float y = lerp(rect.top + v * rect.height(), endY, t);
            float left = lerp(rect.left, endX, t);
            float right = lerp(rect.right, endX, t);
            for (int col = 0; col <= MESH_WIDTH; col++) {
                verts[index++] = lerp(left, right, (float) col / MESH_WIDTH);
                verts[index++] = y;
            }
        }
        canvas.drawBitmapMesh(bitmap, MESH_WIDTH, MESH_HEIGHT, verts, 0, null, 0, null);
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}

package com.privetra.fui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Snow falling over the welcome page. Each flake is x, y, radius and speed; a flake that leaves
 * the bottom starts again above the top. Linked to a PhysicsLayout, the flakes drift with its
 * sideways gravity.
 */
public class SnowFlakesLayout extends FrameLayout {
    private static final int FLAKES = 60;
    private static final int FRAME = 30;
    private final float[][] flakes = new float[FLAKES][4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private PhysicsLayout physics;
    private boolean falling;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!falling) return;
            float drift = physics == null ? 0 : physics.getGravityX() / 2;
            for (float[] f : flakes) {
                f[1] += f[3];
                f[0] += drift;
                if (f[1] - f[2] > getHeight()) place(f, true);
                if (f[0] < -f[2]) f[0] += getWidth();
                if (f[0] > getWidth() + f[2]) f[0] -= getWidth();
            }
            invalidate();
            postDelayed(this, FRAME);
        }
    };

    public SnowFlakesLayout(Context context) {
        this(context, null);
    }

    public SnowFlakesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
    }

    public static void linkPhysics(PhysicsLayout physicsLayout, SnowFlakesLayout snowLayout) {
        snowLayout.physics = physicsLayout;
    }

    private void place(float[] f, boolean top) {
        float density = getResources().getDisplayMetrics().density;
        f[0] = random.nextFloat() * Math.max(1, getWidth());
        f[2] = (1 + random.nextFloat() * 3) * density;
        f[1] = top ? -f[2] : random.nextFloat() * Math.max(1, getHeight());
        f[3] = (1 + random.nextFloat() * 2) * density;
    }

    public void startFalling() {
        for (float[] f : flakes) place(f, false);
        resumeFalling();
    }

    public void resumeFalling() {
        if (falling) return;
        falling = true;
        post(step);
    }

    public void pauseFalling() {
        falling = false;
        removeCallbacks(step);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (float[] f : flakes) place(f, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] f : flakes) canvas.drawCircle(f[0], f[1], f[2], paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseFalling();
    }
}

package com.privetra.fui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets its children fall under a gravity that tilting the device sets (TiltSensorController),
 * bouncing off the layout's edges. Density scales gravity into pixels, friction slows a child
 * sliding on an edge and restitution is the part of the speed kept after a bounce.
 */
public class PhysicsLayout extends FrameLayout {
    private static final int FRAME = 16;
    private float density = 1;
    private float friction;
    private float restitution;
    private float gravityX;
    private float gravityY = 9.8f;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            for (int i = 0; i < getChildCount(); i++) {
                move(getChildAt(i), FRAME / 1000f);
            }
            postDelayed(this, FRAME);
        }
    };

    public PhysicsLayout(Context context) {
        super(context);
    }

    public PhysicsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhysicsLayout setDensity(float density) {
        this.density = density;
        return this;
    }

    public PhysicsLayout setFriction(float friction) {
        this.friction = friction;
        return this;
    }

    public PhysicsLayout setRestitution(float restitution) {
        this.restitution = restitution;
        return this;
    }

    public void setGravity(float x, float y) {
        gravityX = x;
        gravityY = y;
    }

    public float getGravityX() {
        return gravityX;
    }

    public void startPhysics() {
        if (running) return;
        running = true;
        post(step);
    }

    public void stopPhysics() {
        running = false;
        removeCallbacks(step);
    }

    /**
     * Puts every child back where the layout placed it, at rest, and starts the fall again.
     */
    public void resetPhysics() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(0);
            child.setTranslationY(0);
            child.setTag(new float[2]);
        }
        stopPhysics();
        startPhysics();
    }

    private void move(View child, float dt) {
        if (!(child.getTag() instanceof float[])) child.setTag(new float[2]);
        float[] v = (float[]) child.getTag();
        v[0] += gravityX * density * dt * 60;
        v[1] += gravityY * density * dt * 60;
        float x = child.getTranslationX() + v[0] * dt;
        float y = child.getTranslationY() + v[1] * dt;
        float minX = -child.getLeft(), maxX = getWidth() - child.getRight();
        float minY = -child.getTop(), maxY = getHeight() - child.getBottom();
        if (x < minX || x > maxX) {
            x = Math.max(minX, Math.min(maxX, x));
            v[0] = -v[0] * restitution;
            v[1] *= 1 - friction * dt;
        }
        if (y < minY || y > maxY) {
            y = Math.max(minY, Math.min(maxY, y));
            v[1] = -v[1] * restitution;
            v[0] *= 1 - friction * dt;
        }
        child.setTranslationX(x);
        child.setTranslationY(y);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPhysics();
    }
}

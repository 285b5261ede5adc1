package com.privetra.fui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A layout whose children, once physics starts, fall with the gravity set (m/s², as an
 * accelerometer gives it) and bounce off the layout's edges. The density is the pixels per metre
 * per dp; friction (0 to 1) slows a child sliding along an edge; restitution (0 to 1) is how
 * much speed a bounce keeps.
 */
public class PhysicsLayout extends FrameLayout {

    private float pixelsPerMeter;
    private float friction = 0.3f;
    private float restitution = 0.2f;
    private float gravityX;
    private float gravityY = 9.8f;
    private boolean running;
    private long lastFrame;
    private final Map<View, float[]> velocities = new HashMap<>();

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            long now = System.nanoTime();
            float dt = Math.min((now - lastFrame) / 1e9f, 0.05f);
            lastFrame = now;
            for (int i = 0; i < getChildCount(); i++) {
                move(getChildAt(i), dt);
            }
            postOnAnimation(this);
        }
    };

    public PhysicsLayout(Context context) {
        this(context, null);
    }

    public PhysicsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDensity(20);
    }

    public PhysicsLayout setDensity(int density) {
        pixelsPerMeter = density * getResources().getDisplayMetrics().density;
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

    public void startPhysics() {
        if (running) return;
        running = true;
        lastFrame = System.nanoTime();
        postOnAnimation(step);
    }

    public void stopPhysics() {
        running = false;
        removeCallbacks(step);
    }

    /**
     * Puts every child back where the layout placed it, at rest.
     */
    public void resetPhysics() {
        velocities.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        velocities.remove(child);
    }

    private void move(View child, float dt) {
        float[] v = velocities.get(child);
        if (v == null) {
            v = new float[2];
            velocities.put(child, v);
        }
        v[0] += gravityX * pixelsPerMeter * dt;
        v[1] += gravityY * pixelsPerMeter * dt;
        float x = child.getX() + v[0] * dt;
        float y = child.getY() + v[1] * dt;
        float maxX = getWidth() - child.getWidth();
        float maxY = getHeight() - child.getHeight();
        if (x < 0 || x > maxX) {
            x = x < 0 ? 0 : maxX;
            v[0] = -v[0] * restitution;
            v[1] *= 1 - friction * dt * 10;
        }
        if (y < 0 || y > maxY) {
            y = y < 0 ? 0 : maxY;
            v[1] = -v[1] * restitution;
            v[0] *= 1 - friction * dt * 10;
        }
        child.setX(x);
        child.setY(y);
    }
}

package com.privetra.fui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Snow falling over the layout. Linked to a PhysicsLayout, each flake that reaches the bottom is
 * handed to it, so flakes pile up and roll with its gravity.
 */
public class SnowFlakesLayout extends FrameLayout {

    private static final int SPAWN_DELAY = 300;
    private static final int MAX_SETTLED = 60;

    private final Random random = new Random();
    private final List<Animator> falling = new ArrayList<>();
    private PhysicsLayout physics;
    private boolean snowing;

    private final Runnable spawn = new Runnable() {
        @Override
        public void run() {
            if (!snowing) return;
            addFlake();
            postDelayed(this, SPAWN_DELAY);
        }
    };

    public SnowFlakesLayout(Context context) {
        this(context, null);
    }

    public SnowFlakesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void linkPhysics(PhysicsLayout physicsLayout, SnowFlakesLayout snowLayout) {
        snowLayout.physics = physicsLayout;
    }

    public void startFalling() {
        resumeFalling();
    }

    public void pauseFalling() {
        snowing = false;
        removeCallbacks(spawn);
        for (Animator animator : falling) animator.pause();
    }

    public void resumeFalling() {
        if (snowing) return;
        snowing = true;
        for (Animator animator : falling) animator.resume();
        post(spawn);
    }

    private View newFlake(int size) {
        View flake = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        flake.setBackground(dot);
        flake.setLayoutParams(new LayoutParams(size, size));
        return flake;
    }

    private void addFlake() {
        if (getWidth() == 0 || getHeight() == 0) return;
        float density = getResources().getDisplayMetrics().density;
        final int size = (int) ((3 + random.nextInt(6)) * density);
        final View flake = newFlake(size);
        addView(flake);
        final float x = random.nextInt(Math.max(1, getWidth() - size));
        flake.setTranslationX(x);
        flake.setAlpha(0.5f + random.nextFloat() / 2);
        final ObjectAnimator fall = ObjectAnimator.ofFloat(flake, View.TRANSLATION_Y, -size, getHeight());
        fall.setDuration(4000 + random.nextInt(4000));
        fall.setInterpolator(new LinearInterpolator());
        fall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                falling.remove(fall);
                removeView(flake);
                settle(x, size);
            }
        });
        falling.add(fall);
        fall.start();
    }

    private void settle(float x, int size) {
        if (physics == null || physics.getChildCount() >= MAX_SETTLED) return;
        View flake = newFlake(size);
        physics.addView(flake);
        flake.setTranslationX(x);
        flake.setTranslationY(Math.max(0, physics.getHeight() - size));
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseFalling();
        super.onDetachedFromWindow();
    }
}

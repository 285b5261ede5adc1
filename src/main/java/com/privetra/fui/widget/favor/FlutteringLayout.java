package com.privetra.fui.widget.favor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * A layer from whose bottom middle hearts float up, sway and fade, one per addFlutter.
 */
public class FlutteringLayout extends FrameLayout {

    private final Random random = new Random();

    public FlutteringLayout(Context context) {
        this(context, null);
    }

    public FlutteringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends up one heart of the given colour.
     */
    public void addFlutter(int color) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        final HeartView heart = new HeartView(getContext(), color);
        LayoutParams lp = new LayoutParams(size, size);
        addView(heart, lp);
        heart.setTranslationX((getWidth() - size) / 2f);
        float startY = getHeight() - size;
        heart.setTranslationY(startY);
        float sway = (random.nextFloat() - 0.5f) * getWidth() / 2;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, startY, startY - getHeight() * (0.5f + random.nextFloat() / 2)),
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, heart.getTranslationX(), heart.getTranslationX() + sway),
                ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.5f, 1.2f),
                ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.5f, 1.2f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(1000 + random.nextInt(1000));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }

    private static class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            path.moveTo(w / 2, h * 0.95f);
            path.cubicTo(-w * 0.2f, h * 0.45f, w * 0.2f, -h * 0.15f, w / 2, h * 0.3f);
            path.cubicTo(w * 0.8f, -h * 0.15f, w * 1.2f, h * 0.45f, w / 2, h * 0.95f);
            canvas.drawPath(path, paint);
        }
    }
}

package com.privetra.fui.widget.eatanimate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.fui.utils.UiUtils;

/**
 * A hungry mouth crosses the screen, chomping, and then the app's page in the market opens for a
 * rating. reset() clears the screen for the next time.
 */
public class EatAnimator {

    private MouthView mouth;
    private ValueAnimator animator;

    public void start(final Activity activity) {
        if (mouth != null) return;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        mouth = new MouthView(activity);
        content.addView(mouth, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.addUpdateListener(animation -> {
            if (mouth != null) mouth.setProgress((float) animation.getAnimatedValue());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) UiUtils.openMarketPage(activity);
            }
        });
        animator.start();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (mouth != null && mouth.getParent() != null) {
            ((ViewGroup) mouth.getParent()).removeView(mouth);
        }
        mouth = null;
    }

    private static class MouthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private float progress;

        MouthView(Context context) {
            super(context);
            paint.setColor(Color.YELLOW);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = getWidth() / 4f;
            float x = -size + (getWidth() + size) * progress;
            float y = getHeight() / 2f - size / 2;
            oval.set(x, y, x + size, y + size);
            // The mouth opens and shuts four times on the way.
            float open = 45 * Math.abs((float) Math.sin(progress * Math.PI * 4));
            canvas.drawArc(oval, open, 360 - 2 * open, true, paint);
        }
    }
}

package com.privetra.fui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Slides a view in from an edge (the gravity: TOP or BOTTOM) and out again. Listeners hear the
 * start and end of each move with the open state of that moment, the offset on the way (0 fully
 * in, 100 fully out) and the view's visibility.
 */
public class SlideView {

    public interface Listener {
        void onStart(boolean isOpen);

        void onEnd(boolean isOpen);

        void onSlide(float slideOffset);

        void onVisibilityChanged(int visibility);

        /**
         * A listener whose callbacks do nothing; override the ones needed.
         */
        class Simple implements Listener {
            @Override
            public void onStart(boolean isOpen) {
            }

            @Override
            public void onEnd(boolean isOpen) {
            }

            @Override
            public void onSlide(float slideOffset) {
            }

            @Override
            public void onVisibilityChanged(int visibility) {
            }
        }
    }

    public static class Builder {
        private final View view;
        private Listener[] listeners = new Listener[0];
        private int gravity = Gravity.BOTTOM;
        private int mode = 1;
        private long duration = 300;

        public Builder(View view) {
            this.view = view;
        }

        public Builder listeners(Listener[] listeners) {
            this.listeners = listeners;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 1 starts out (hidden), 0 starts in.
         */
        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public SlideView build() {
            return new SlideView(this);
        }
    }

    private View view;
    private Listener[] listeners;
    private final int direction;
    private final long duration;
    private Interpolator interpolator;
    private ValueAnimator animator;
    private boolean open;

    private SlideView(Builder builder) {
        view = builder.view;
        listeners = builder.listeners;
        direction = builder.gravity == Gravity.TOP ? -1 : 1;
        duration = builder.duration;
        open = builder.mode != 1;
        view.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        slide(true);
    }

    public void close() {
        slide(false);
    }

    /**
     * Stops any move and drops the view and listeners.
     */
    public void release() {
        if (animator != null) animator.cancel();
        listeners = new Listener[0];
        view = null;
    }

    private void slide(final boolean opening) {
        if (view == null || opening == open) return;
        if (animator != null) animator.cancel();
        for (Listener l : listeners) l.onStart(open);
        if (opening) {
            view.setVisibility(View.VISIBLE);
            for (Listener l : listeners) l.onVisibilityChanged(View.VISIBLE);
        }
        final View target = view;
        // Before the first layout the height is not known; the move then starts after it.
        if (target.getHeight() == 0) {
            target.post(() -> run(target, opening));
        } else {
            run(target, opening);
        }
    }

    private void run(final View target, final boolean opening) {
        float out = direction * target.getHeight();
        animator = opening ? ValueAnimator.ofFloat(out, 0) : ValueAnimator.ofFloat(target.getTranslationY(), out);
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            float y = (float) animation.getAnimatedValue();
            target.setTranslationY(y);
            float offset = out == 0 ? 0 : 100 * y / out;
            for (Listener l : listeners) l.onSlide(offset);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                open = opening;
                if (!opening) {
                    target.setVisibility(View.GONE);
                    for (Listener l : listeners) l.onVisibilityChanged(View.GONE);
                }
                for (Listener l : listeners) l.onEnd(open);
            }
        });
        animator.start();
    }
}

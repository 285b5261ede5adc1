package com.privetra.fui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Slides a panel in from the top (or bottom) edge and back out. The panel starts hidden (GONE).
 * Listeners hear onStart with the state before the move, onSlide with how far the panel is hidden
 * (0 open .. 100 closed), onEnd with the new state and onVisibilityChanged when it is hidden.
 */
public class SlideView {
    public interface Listener {
        void onStart(boolean isOpen);

        void onEnd(boolean isOpen);

        void onSlide(float slideOffset);

        void onVisibilityChanged(int visibility);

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

    private View view;
    private final Listener[] listeners;
    private final int gravity;
    private final long duration;
    private Interpolator interpolator;
    private ValueAnimator animator;
    private boolean open;

    private SlideView(Builder builder) {
        view = builder.view;
        listeners = builder.listeners == null ? new Listener[0] : builder.listeners;
        gravity = builder.gravity;
        duration = builder.duration;
        view.setVisibility(View.GONE);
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

    private void slide(final boolean toOpen) {
        if (view == null || open == toOpen) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        for (Listener l : listeners) {
            l.onStart(open);
        }
        open = toOpen;
        view.setVisibility(View.VISIBLE);
        animator = toOpen ? ValueAnimator.ofFloat(100, 0) : ValueAnimator.ofFloat(0, 100);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(a -> onSlide((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view == null) {
                    return;
                }
                if (!toOpen) {
                    view.setVisibility(View.GONE);
                    for (Listener l : listeners) {
                        l.onVisibilityChanged(View.GONE);
                    }
                }
                for (Listener l : listeners) {
                    l.onEnd(toOpen);
                }
            }
        });
        animator.start();
    }

    private void onSlide(float offset) {
        int height = view.getHeight();
        float sign = gravity == Gravity.BOTTOM ? 1 : -1;
        view.setTranslationY(sign * height * offset / 100);
        for (Listener l : listeners) {
            l.onSlide(offset);
        }
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        view = null;
    }

    public static class Builder {
        private final View view;
        private Listener[] listeners;
        private int gravity = Gravity.TOP;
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
         * Only mode 1 (slide over the content) exists, so the value changes nothing.
         */
        public Builder mode(int mode) {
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
}

package com.privetra.fui.widget.broken;

import android.view.MotionEvent;
import android.view.View;

/**
 * Breaks the touched view where a finger goes down, through its BrokenView.
 */
public class BrokenTouchListener implements View.OnTouchListener {

    private final BrokenView brokenView;
    private final long duration;
    private final int radius;

    private BrokenTouchListener(Builder builder) {
        brokenView = builder.brokenView;
        duration = builder.duration;
        radius = builder.radius;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        return brokenView.breakView(v, (int) event.getX(), (int) event.getY(), radius, duration);
    }

    public static class Builder {
        private final BrokenView brokenView;
        private long duration = 1000;
        private int radius = 200;

        public Builder(BrokenView brokenView) {
            this.brokenView = brokenView;
        }

        /**
         * How long the pieces fall (ms).
         */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * The radius (px) of the small pieces round the point of impact.
         */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public BrokenTouchListener build() {
            return new BrokenTouchListener(this);
        }
    }
}

package com.privetra.fui.widget.broken;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Breaks the touched view where it is touched: the view is drawn into a bitmap that the
 * BrokenView cracks around the touch point and lets fall.
 */
public class BrokenTouchListener implements View.OnTouchListener {
    private final BrokenView brokenView;
    private final int duration;
    private final int radius;

    private BrokenTouchListener(Builder builder) {
        brokenView = builder.brokenView;
        duration = builder.duration;
        radius = builder.radius;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return true;
        if (brokenView.isBroken() || v.getWidth() <= 0 || v.getHeight() <= 0) return true;
        Bitmap snapshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(snapshot));
        int[] from = new int[2], to = new int[2];
        v.getLocationInWindow(from);
        brokenView.getLocationInWindow(to);
        brokenView.start(v, snapshot, from[0] - to[0], from[1] - to[1], event.getX(), event.getY(), radius, duration);
        return true;
    }

    public static class Builder {
        private final BrokenView brokenView;
        private int duration = 1000;
        private int radius = 200;

        public Builder(BrokenView brokenView) {
            this.brokenView = brokenView;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public BrokenTouchListener build() {
            return new BrokenTouchListener(this);
        }
    }
}

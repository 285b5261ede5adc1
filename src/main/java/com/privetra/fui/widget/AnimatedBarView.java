/*
 * Draws a strip with a gradient bar inside it that sweeps across and back on a timer. start builds
 * four Runnables that each move the bar one step per post on a shared Handler and pass control to
 * the next one when done: grow widens it from the left, shift slides its left edge to the right
 * end, reverse widens it back leftward with the gradient flipped, and fade shrinks it again. All
 * four read the width captured by start, so start must run after the view has been laid out.
 */
package com.privetra.fui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AnimatedBarView extends RelativeLayout {
    private RelativeLayout container;
    private LinearLayout bar;
    private Runnable growRunnable;
    private Runnable shiftRunnable;
    private Runnable reverseRunnable;
    private Runnable fadeRunnable;
    /**
     * Captured by start and compared in every phase's end test; if it is 0 because the view is not
     * yet measured, each phase ends after a single step.
     */
    private int containerWidth;
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the view, and
     * every animation step runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * delay is the milliseconds between steps and step is the pixels moved per step; at these
     * defaults a 300-pixel strip takes 31 grow posts.
     */
    private int delay = 2;
    private int step = 10;
    private int barWidth = 0;
    private int barHeight = 100;
    private int cornerRadius = 0;
    private int color = Color.WHITE;
    private int[] colors = {Color.BLACK, Color.TRANSPARENT};
    private Context context;

    public AnimatedBarView(Context context) {
        super(context);

        this.context = context;

        init();
    }

    private void init() {
        // container is just this view, so setStyle sizes the strip itself and start reads its
        // width.
        container = this;

        bar = new LinearLayout(context);

        addView(bar);
    }

    public void setSpeed(int delay, int step) {
        this.delay = delay;
        this.step = step;
    }

    public void setStyle(int barHeight, int barWidth, int cornerRadius, int color, int[] colors) {
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        this.cornerRadius = cornerRadius;
        this.color = color;
        this.colors = colors;

        LayoutParams rlp;

        if (this.barWidth != 0)
            rlp = new LayoutParams(this.barWidth, this.barHeight);
        else
            rlp = new LayoutParams(LayoutParams.FILL_PARENT, this.barHeight);
        container.setLayoutParams(rlp);
        container.setBackgroundColor(this.color);

        // The bar starts at zero width and full strip height, so nothing shows until start runs.
        rlp = new LayoutParams(0, LayoutParams.FILL_PARENT);
        bar.setLayoutParams(rlp);
    }

    /**
     * Mode 1 hides the bar after one sweep, mode 3 repeats forever by calling start again from
     * fade, mode 2 only widens the bar by one step, and other modes stop after one sweep.
     */
    public synchronized void start(final int mode) {
        containerWidth = Integer.valueOf(container.getWidth());

        // Counters live in each Runnable, and new instances are made on every start, so a restart
        // begins each phase from zero.
        growRunnable = new Runnable() {
            private int travelled = 0;

            @Override
            public void run() {
                travelled += step;
                LayoutParams rlp = new LayoutParams(travelled, barHeight);
                bar.setLayoutParams(rlp);

                // Keeps going while the width is at most containerWidth; with width 300 and step
                // 10 the last post sets 310, then shift takes over.
                if (travelled < containerWidth + 1)
                    handler.postDelayed(this, delay);
                else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(shiftRunnable, delay);
                }
            }
        };

        shiftRunnable = new Runnable() {
            private int remaining = containerWidth;
            private int margin = 0;

            @Override
            public void run() {
                remaining -= step;
                margin += step;
                // Width shrinks as the margin grows by the same amount, so the right edge stays at
                // containerWidth while the left edge moves right.
                LayoutParams rlp = new LayoutParams(remaining, barHeight);
                rlp.leftMargin = margin;
                bar.setLayoutParams(rlp);

                if (remaining > -1)
                    handler.postDelayed(this, delay);
                else {
                    handler.removeCallbacks(this);
                    // Flips the gradient so the first color leads the return trip, and waits ten
                    // times the normal delay before it starts.
                    GradientDrawable rightGd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    rightGd.setCornerRadius(cornerRadius);
                    bar.setBackgroundDrawable(rightGd);
                    handler.postDelayed(reverseRunnable, delay * 10);
                }
            }
        };

        reverseRunnable = new Runnable() {
            private int travelled = 0;
            // Margin falls as width grows, keeping the right edge at containerWidth - 1 while the
            // left edge moves back toward 0.
            private int margin = containerWidth - 1;

            @Override
            public void run() {
                travelled += step;
                margin -= step;
                LayoutParams rlp = new LayoutParams(travelled, barHeight);
                rlp.leftMargin = margin;
                bar.setLayoutParams(rlp);

                if (travelled < containerWidth + 1) {
                    handler.postDelayed(this, delay);
                } else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(fadeRunnable, delay);
                }
            }
        };

        fadeRunnable = new Runnable() {
            private int remaining = containerWidth;

            @Override
            public void run() {
                remaining -= step;
                // A fresh LayoutParams has no left margin, so the bar is anchored left and shrinks
                // from its right edge.
                LayoutParams rlp = new LayoutParams(remaining, barHeight);
                bar.setLayoutParams(rlp);

                if (remaining > -1)
                    handler.postDelayed(this, delay);
                else {
                    handler.removeCallbacks(this);

                    switch (mode) {
                        case 1:
                            bar.setVisibility(View.INVISIBLE);
                            break;

                        case 3:
                            start(mode);
                            break;

                        default:
                    }
                }
            }
        };

        bar.setVisibility(View.VISIBLE);

        // RIGHT_LEFT puts the first color on the right, the edge that leads while growing.
        GradientDrawable leftGd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        leftGd.setCornerRadius(cornerRadius);
        bar.setBackgroundDrawable(leftGd);

        if (mode == 2) {
            LayoutParams rlp = new LayoutParams(bar.getWidth() + step, barHeight);
            bar.setLayoutParams(rlp);
        } else {
            handler.post(growRunnable);
        }
    }

    /**
     * Cancels pending steps of all four phases and collapses the bar; a later start builds new
     * phases.
     */
    public synchronized void stop() {
        handler.removeCallbacks(growRunnable);
        handler.removeCallbacks(shiftRunnable);
        handler.removeCallbacks(reverseRunnable);
        handler.removeCallbacks(fadeRunnable);

        LayoutParams rlp = new LayoutParams(0, barHeight);
        bar.setLayoutParams(rlp);
    }
}

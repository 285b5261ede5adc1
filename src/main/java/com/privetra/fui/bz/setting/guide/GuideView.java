package com.privetra.fui.bz.setting.guide;

import android.graphics.Point;
import android.view.View;

/**
 * A guide card over the screen: show() fades it in moving from the start point to the end point,
 * hide() fades it out. A cancelable guide hides when the card is tapped.
 */
public class GuideView {
    private final Builder builder;
    private boolean showing;

    private GuideView(Builder builder) {
        this.builder = builder;
        builder.view.setVisibility(View.GONE);
        if (builder.cancelable) {
            builder.anchor.setOnClickListener(v -> hide());
        }
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        if (builder.listener != null) {
            builder.listener.onPrepare();
        }
        View view = builder.view;
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        view.setTranslationX(builder.start.x);
        view.setTranslationY(builder.start.y);
        view.animate().alpha(1).translationX(builder.end.x).translationY(builder.end.y)
                .setDuration(builder.duration).start();
        if (builder.listener != null) {
            builder.listener.onShow();
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        builder.view.animate().alpha(0).setDuration(builder.duration)
                .withEndAction(() -> builder.view.setVisibility(View.GONE)).start();
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    /**
     * Returns true when the guide was showing and is now hiding.
     */
    public boolean dismissIfShowing() {
        boolean wasShowing = showing;
        hide();
        return wasShowing;
    }

    public static class Builder {
        private final View view;
        private final Point start;
        private final Point end;
        private View anchor;
        private long duration;
        private boolean cancelable;
        private GuideListener listener;

        public Builder(View view, Point start, Point end) {
            this.view = view;
            this.anchor = view;
            this.start = start;
            this.end = end;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}

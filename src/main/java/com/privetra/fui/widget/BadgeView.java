package com.privetra.fui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small count bubble over a target view: the target is wrapped in a FrameLayout in its place,
 * and the badge sits in one of its corners (1 top left, 2 top right, 3 bottom left, 4 bottom
 * right) or in the centre (5).
 */
public class BadgeView extends AppCompatTextView {
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        int padding = (int) (getResources().getDisplayMetrics().density * 4);
        setPadding(padding, 0, padding, 0);
        background.setCornerRadius(padding * 4);
        setBackground(background);
        setBadgeBackgroundColor(Color.RED);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setVisibility(GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBadgePosition(int position) {
        int[] gravities = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
        ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravities[position - 1];
        requestLayout();
    }

    /** Shows the badge; with animate it fades in. */
    public void setBadgeVisible(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0);
            animate().alpha(1).setDuration(200).start();
        }
    }

    public void hideBadge() {
        setVisibility(GONE);
    }
}

/*
 * An image view that remembers the last drawable resource set on it and carries per-icon position
 * data in public fields for its owner to read and write.
 */
package com.privetra.fui.business.welcome;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

public class WelcomeIconView extends AppCompatImageView {
    /**
     * Starts at Integer.MIN_VALUE rather than 0, so an unset position can be told apart from a
     * real coordinate.
     */
    public int lastTouchX = Integer.MIN_VALUE;
    public int lastTouchY = Integer.MIN_VALUE;
    public int resourceId;
    public int offsetX;
    public int offsetY;
    public RelativeLayout.LayoutParams layoutParams;

    public WelcomeIconView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        resourceId = resId;
    }

    /**
     * Only builds and stores the params; they are not applied to this view here.
     */
    public void setLayoutSize(int width, int height) {
        layoutParams = new RelativeLayout.LayoutParams(width, height);
    }
}

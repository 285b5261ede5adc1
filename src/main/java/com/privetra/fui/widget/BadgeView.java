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
 * A small count shown over a target view. The target is put into a frame in its place, with the
 * badge on top at the position set (1 top left, 2 top right, 3 bottom left, 4 bottom right,
 * 5 centre).
 */
public class BadgeView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        background.setCornerRadius(pad * 4);
        background.setColor(Color.RED);
        setBackground(background);
        setBadgePosition(2);
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            parent.addView(frame, index, lp);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this);
        }
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case 1: gravity = Gravity.TOP | Gravity.START; break;
            case 3: gravity = Gravity.BOTTOM | Gravity.START; break;
            case 4: gravity = Gravity.BOTTOM | Gravity.END; break;
            case 5: gravity = Gravity.CENTER; break;
            default: gravity = Gravity.TOP | Gravity.END; break;
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void setBadgeVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideBadge() {
        setBadgeVisible(false);
    }
}

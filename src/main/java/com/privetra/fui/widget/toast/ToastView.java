package com.privetra.fui.widget.toast;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A toast drawn inside an activity's content: a rounded text box that slides in, stays for the
 * configured time and slides out.
 */
public class ToastView {

    private final Activity activity;
    private final TextView view;
    private final ToastConfig config;
    private int gravity = Gravity.BOTTOM;
    private int inAnimation;
    private int outAnimation;

    /**
     * The settings of a toast: how long it stays (ms), its background colour resource and its
     * text colour.
     */
    public static class ToastConfig {
        final int duration;
        final int backgroundRes;
        final int textColor;

        public ToastConfig(int duration, int backgroundRes, int textColor) {
            this.duration = duration;
            this.backgroundRes = backgroundRes;
            this.textColor = textColor;
        }
    }

    private ToastView(Activity activity, String text, int borderColorRes, ToastConfig config) {
        this.activity = activity;
        this.config = config;
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(config.textColor);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(pad);
        background.setColor(ContextCompat.getColor(activity, config.backgroundRes));
        background.setStroke(pad / 6, ContextCompat.getColor(activity, borderColorRes));
        view.setBackground(background);
    }

    public static ToastView make(Activity activity, String text, int borderColorRes, ToastConfig config) {
        return new ToastView(activity, text, borderColorRes, config);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setAnimations(int inAnimation, int outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int margin = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        content.addView(view, lp);
        if (inAnimation != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, inAnimation));
        }
        view.postDelayed(this::hide, config.duration);
    }

    public TextView getView() {
        return view;
    }

    private void hide() {
        if (outAnimation == 0) {
            remove();
            return;
        }
        Animation out = AnimationUtils.loadAnimation(activity, outAnimation);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.post(ToastView.this::remove);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(out);
    }

    private void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

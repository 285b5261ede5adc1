package com.privetra.fui.widget.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privetra.fui.widget.effect.style.OverlayStyle;

/**
 * A layer over an activity's content on which pictures are taken away with an animation.
 */
public class OverlayView extends FrameLayout {

    private OverlayView(Activity activity) {
        super(activity);
    }

    /**
     * Adds a new overlay over the activity's content.
     */
    public static OverlayView attach(Activity activity) {
        OverlayView overlay = new OverlayView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return overlay;
    }

    /**
     * Plays the style on a copy of the image's picture, placed over the image, and removes the
     * copy at the end. Returns null, playing nothing, when the image shows no picture or there is
     * no style.
     */
    public OverlayAnimation play(ImageView image, OverlayStyle style) {
        if (style == null || image.getDrawable() == null) {
            return null;
        }
        final ImageView copy = new ImageView(getContext());
        copy.setImageDrawable(image.getDrawable().getConstantState() == null ? image.getDrawable()
                : image.getDrawable().getConstantState().newDrawable());
        copy.setScaleType(image.getScaleType());
        copy.setImageMatrix(image.getImageMatrix());
        int[] imageLocation = new int[2];
        int[] location = new int[2];
        image.getLocationInWindow(imageLocation);
        getLocationInWindow(location);
        addView(copy, new LayoutParams(image.getWidth(), image.getHeight()));
        copy.setTranslationX(imageLocation[0] - location[0]);
        copy.setTranslationY(imageLocation[1] - location[1]);
        Animator animator = style.createAnimator(copy);
        animator.setStartDelay(style.getStartDelay());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(copy);
            }
        });
        animator.start();
        return new OverlayAnimation(animator.getDuration(), style.getStartDelay());
    }
}

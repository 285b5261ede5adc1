/*
 * Extends the platform's bounds transition so a shared element also morphs a rounded-rectangle
 * background from one color and corner radius to another while its bounds change. The two capture
 * methods store the configured start and end values, but only for views that are attached and have
 * a non-zero size. createAnimator reads those values back and sets a RoundedColorDrawable as the
 * end view's background. It then plays the bounds, corner and color animators together over one
 * duration. With animateChildren set, the end view's children slide and fade in during the second
 * half; otherwise they fade out and drop down quickly.
 */
package com.privetra.fui.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.privetra.fui.bz.callback.seekbar.AnimationEndAdapter;
import com.privetra.fui.utils.AnimationConfig;
import com.privetra.fui.utils.UiUtils;

/**
 * 边框过渡。
 */
public class BoundsColorTransition extends ChangeBounds {

    /**
     * Keys that both capture methods write and createAnimator reads back; a name changed in one
     * place alone makes every lookup return null and cancels the animator.
     */
    private static final String[] TRANSITION_PROPERTIES = {
            "color",
            "cornerRadius"
    };

    /**
     * These fields are copied into the captured value maps, so a setter called before the
     * transition runs changes what the next capture records.
     */
    private int startColor = 0;
    private int endColor = 0;
    private int startCornerRadius = 0;
    private int endCornerRadius = 0;
    private boolean animateChildren = false;

    public BoundsColorTransition(int startColor, int endColor,//从这种颜色...
                                 int startCornerRadius, int endCornerRadius,//到这种边框...
                                 boolean animateChildren) {//动画当前布局
        setStartColor(startColor);
        setEndColor(endColor);
        setStartCornerRadius(startCornerRadius);
        setEndCornerRadius(endCornerRadius);
        setAnimateChildren(animateChildren);
    }

    @Override
    public String[] getTransitionProperties() {
        return TRANSITION_PROPERTIES;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        final View view = transitionValues.view;
        // A detached or zero-sized view gets no color or radius keys, which later makes
        // createAnimator return null, so such a view gets no animation from this transition at
        // all, bounds included.
        if (!view.isAttachedToWindow()
                || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        transitionValues.values.put("color", startColor);
        transitionValues.values.put("cornerRadius", startCornerRadius);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);
        final View view = transitionValues.view;
        if (!view.isAttachedToWindow()
                || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        transitionValues.values.put("color", endColor);
        transitionValues.values.put("cornerRadius", endCornerRadius);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // The bounds animator comes first; when the base class finds nothing to animate it returns
        // null, and this method gives up too.
        Animator sharedElementAnimator = super.createAnimator(sceneRoot, startValues, endValues);
        if (startValues == null || endValues == null || sharedElementAnimator == null) {
            return null;
        }

        // These locals shadow the fields of the same names and hold the captured values, which are
        // null when a capture was skipped.
        final Integer startColor = (Integer) startValues.values.get("color");
        final Integer startCornerRadius = (Integer) startValues.values.get("cornerRadius");
        final Integer endColor = (Integer) endValues.values.get("color");
        final Integer endCornerRadius = (Integer) endValues.values.get("cornerRadius");

        if (startColor == null || startCornerRadius == null
                || endColor == null || endCornerRadius == null) {
            return null;
        }

        final int duration = AnimationConfig.scaledDuration300Alt6();//动画时长

        // The new drawable becomes the background before any animator starts, so the first frame
        // already shows the start color and radius.
        final RoundedColorDrawable overlay = new RoundedColorDrawable(startColor, startCornerRadius);
        endValues.view.setBackground(overlay);

        // Only end values are given, so each animator reads its start value from the drawable
        // through the Property getter; ofArgb blends the color channel by channel, and the int end
        // radius is widened to float.
        ObjectAnimator colorAnimator = ObjectAnimator.ofArgb(overlay, RoundedColorDrawable.colorProperty, endColor);
        ObjectAnimator cornersAnimator = ObjectAnimator.ofFloat(overlay, RoundedColorDrawable.cornerRadiusProperty, endCornerRadius);

        if (animateChildren) {
            float translation;
            if (endValues.view instanceof ViewGroup) {
                ViewGroup endViewGroup = (ViewGroup) endValues.view;
                // Integer division applies before the float assignment, and each later child's
                // offset is 1.8 times the previous one: a 300 px tall group gives offsets of 100,
                // 180 and 324 px to its first three children.
                translation = endViewGroup.getHeight() / 3;
                for (int i = 0; i < endViewGroup.getChildCount(); i++) {
                    View child = endViewGroup.getChildAt(i);
                    child.setTranslationY(translation);
                    child.setAlpha(0);
                    // Each child waits half the duration and then animates for the other half, so
                    // all children finish together with the bounds change; for a duration of 300
                    // ms that is a 150 ms delay plus 150 ms of motion.
                    child.animate()
                            .alpha(1)
                            .translationY(0)
                            .setDuration(duration / 2)
                            .setStartDelay(duration / 2)
                            .setInterpolator(AnimationUtils.loadInterpolator(
                                    endViewGroup.getContext(), android.R.interpolator.fast_out_slow_in))
                            .start();
                    translation *= 1.8f;
                }
            }
        } else {
            if (endValues.view instanceof ViewGroup) {
                ViewGroup endViewGroup = (ViewGroup) endValues.view;
                for (int i = 0; i < endViewGroup.getChildCount(); i++) {
                    View child = endViewGroup.getChildAt(i);
                    // Exit path: each child fades out and moves 33 px down over one sixth of the
                    // duration, starting at once.
                    child.animate()
                            .alpha(0)
                            .translationY(33)//下移
                            .setDuration(duration / 6)
                            .setInterpolator(AnimationUtils.loadInterpolator(
                                    endViewGroup.getContext(), android.R.interpolator.fast_out_linear_in))
                            .start();
                }
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // The duration and interpolator set on the set apply to all three child animators,
        // replacing their own.
        animatorSet.playTogether(sharedElementAnimator, cornersAnimator, colorAnimator);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(AnimationUtils.loadInterpolator(
                sceneRoot.getContext(), android.R.interpolator.fast_out_slow_in));

        // Only the entering transition (animateChildren true) restores elevation when it ends.
        if (animateChildren) {
            addElevationReset(animatorSet);
        }

        return animatorSet;
    }

    /**
     * When the set ends, each non-null view added through addTarget gets an elevation of 4 dp.
     */
    private void addElevationReset(AnimatorSet set) {
        set.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View target : getTargets()) {
                    if (target == null) {
                        continue;
                    }
                    target.setElevation(UiUtils.dpToPxInt(4));
                }
            }
        });
    }


    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setEndCornerRadius(int endCornerRadius) {
        this.endCornerRadius = endCornerRadius;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setStartCornerRadius(int startCornerRadius) {
        this.startCornerRadius = startCornerRadius;
    }

    public void setAnimateChildren(boolean animateChildren) {
        this.animateChildren = animateChildren;
    }
}

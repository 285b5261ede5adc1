/*
 * Builds a matching pair of BoundsColorTransitions for one shared container and installs them as
 * the window's shared-element enter and return transitions. The enter transition goes from the
 * caller's color and radius to a color resource and the dialog corner dimension, and its children
 * slide in. The return transition swaps both pairs of values and fades the children out.
 */
package com.privetra.fui.widget.dialog;

import android.app.Activity;
import android.transition.ArcMotion;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import com.privetra.fui.R;

public class DialogHelper {

    /**
     * 创建圆角动画
     */
    public static BoundsColorTransition[] setupContainer(
            Activity activity,
            ViewGroup child,
            int fromColor,
            int toColorResId,
            float roundedCornerRadius) {
        // Both transitions share this arc path, so the bounds change moves along a curve of at
        // least 50 degrees instead of a straight line.
        ArcMotion arcMotion = new ArcMotion();
        arcMotion.setMinimumHorizontalAngle(50f);
        arcMotion.setMinimumVerticalAngle(50f);

        Interpolator easeInOut = AnimationUtils.loadInterpolator(activity,
                android.R.interpolator.fast_out_slow_in);

        // The float radius is cut to an int here, so 12.7 px becomes 12 px; the same truncation
        // happens in the return transition, so both transitions use the same value.
        BoundsColorTransition sharedElementEnter = new BoundsColorTransition(
                fromColor,
                ContextCompat.getColor(activity, toColorResId),
                (int) roundedCornerRadius,
                activity.getResources().getDimensionPixelSize(R.dimen.activity_dialog_corners),
                true);
        sharedElementEnter.setPathMotion(arcMotion);
        sharedElementEnter.setInterpolator(easeInOut);

        BoundsColorTransition sharedElementReturn = new BoundsColorTransition(
                ContextCompat.getColor(activity, toColorResId),
                fromColor,
                activity.getResources().getDimensionPixelSize(R.dimen.activity_dialog_corners),
                (int) roundedCornerRadius,
                false);
        sharedElementReturn.setPathMotion(arcMotion);
        sharedElementReturn.setInterpolator(easeInOut);

        // Both transitions apply only to this container, and this view is the one whose elevation
        // is set to 4 dp when the enter transition ends.
        sharedElementEnter.addTarget(child);
        sharedElementReturn.addTarget(child);

        activity.getWindow().setSharedElementEnterTransition(sharedElementEnter);
        activity.getWindow().setSharedElementReturnTransition(sharedElementReturn);

        // The enter transition is at index 0 and the return transition at index 1, for callers
        // that want to adjust them further.
        return new BoundsColorTransition[]{sharedElementEnter,sharedElementReturn};
    }
}

/*
 * Runs a shared-element animation on a preview view, using the placement of a source view and a
 * panel. playEnter converts both rectangles to the source view's local frame. adjustRect grows the
 * panel rectangle to fit the source's aspect ratio and derives the starting scale.
 * playScaleAnimation then moves and scales the preview from that rectangle down to the source's,
 * at scale 1. The running animator is kept so cancel() can stop it, and the listener is told when
 * an animation ends.
 */
package com.privetra.fui.gallery;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.privetra.fui.utils.AnimationConfig;

public class SharedElementTransition {

    private View fromView;//图片控件
    private View toView;//图片预览控件
    /**
     * After adjustRect this holds the panel rectangle grown to the source's aspect ratio, and it
     * is the rectangle the animation starts from.
     */
    private Rect targetRect;//源矩形，源tab图片的矩形
    private float scale;//初始化scale，由大图确定
    private Animator animator;
    private TransitionListener listener;
    private float lastScale; //保存最后一次的scale
    private ViewGroup container;

    public static final Interpolator DECELERATE = new DecelerateInterpolator();

    public interface TransitionListener {
        void onFinished();
    }

    public SharedElementTransition(@NonNull View fromView, @NonNull View toView) {
        this.fromView = fromView;
        this.toView = toView;
    }

    public void playEnter(@NonNull View panel) {
        // cancel() runs first so an earlier animation cannot keep moving toView while the new one
        // starts.
        container = (ViewGroup) panel.getParent();
        cancel();

        targetRect = new Rect();
        Rect fromRect = new Rect();
        Point point = new Point();

        panel.getGlobalVisibleRect(targetRect);
        fromView.getGlobalVisibleRect(fromRect, point);

        // Both rectangles are shifted by the same offset, so their relative placement is kept
        // while fromView's origin becomes 0,0.
        targetRect.offset(-point.x, -point.y);
        fromRect.offset(-point.x, -point.y);

        adjustRect(fromRect);

        toView.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // Pivot and alpha are set in about 1 ms so scaling grows from the top-left corner,
        // matching the x and y positions that are animated.
        animatorSet.setDuration(1);
        animatorSet.play(ObjectAnimator.ofFloat(toView, "pivotX", 0.0f))
                .with(ObjectAnimator.ofFloat(toView, "pivotY", 0.0f))
                .with(ObjectAnimator.ofFloat(toView, "alpha", 1.0f));
        animatorSet.start();

        playScaleAnimation(toView, targetRect, fromRect, scale);
        lastScale = scale;
    }

    private void adjustRect(Rect rect) {
        // The rectangle whose aspect ratio is wider is matched on height, and the other on width.
        // Example: panel 1000x2000 and source 200x200 give scale 2000/200 = 10, a scaled width of
        // 2000, and 500 added on each side. The panel rectangle becomes 2000x2000, centered where
        // it was.
        if ((float) rect.width() / rect.height() > (float) targetRect.width() / targetRect.height()) {
            scale = (float) targetRect.height() / rect.height();

            float swidth = scale * rect.width();
            float cwidth = (swidth - targetRect.width()) / 2;
            targetRect.left = (int) (targetRect.left - cwidth);
            targetRect.right = (int) (targetRect.right + cwidth);
        } else {
            scale = (float) targetRect.width() / rect.width();

            float sHeight = scale * rect.height();
            float cheight = (sHeight - targetRect.height()) / 2;
            targetRect.top = (int) (targetRect.top - cheight);
            targetRect.bottom = (int) (targetRect.bottom + cheight);
        }
    }

    public void playScaleAnimation(@NonNull View view, @NonNull Rect source, @NonNull Rect target,
                                   float scale) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "x", source.left, target.left))
                .with(ObjectAnimator.ofFloat(view, "y", source.top, target.top))
                .with(ObjectAnimator.ofFloat(view, "scaleX", scale, 1.f))
                .with(ObjectAnimator.ofFloat(view, "scaleY", scale, 1.f));
        animatorSet.setDuration(AnimationConfig.getSharedElementDuration());
        animatorSet.setInterpolator(DECELERATE);
        // Only the end callback notifies the listener, which also runs after a cancel, so it is
        // called once per animation. Two of them also drop the stored animator.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
            }
        });
        animatorSet.start();
        // Stored after start so cancel() can reach it; the end and cancel callbacks clear it
        // again.
        animator = animatorSet;
    }

    public void cancel() {
        // Uses a local copy because cancelling fires onAnimationCancel, which sets the field to
        // null.
        Animator animatorSet = animator;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Plays the enter animation from the given view.
     */
    public void setSharedView(@NonNull View view) {
        playEnter(view);
    }

    /**
     * The listener is called only from the end callback of playScaleAnimation.
     */
    public void setListener(TransitionListener listener) {
        this.listener = listener;
    }
}

/*
 * Animates a 3D flip with a graphics Camera: the angle sweeps through a half turn while an offset
 * rises and falls, and at the halfway point the front view is hidden and the back view shown. Axes
 * and direction are set before the animation starts, and each instance swaps the views only once.
 */
package com.privetra.fui.pay.widget.creditcard;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float pivotX;
    private final float pivotY;
    /**
     * Created in initialize, which the animation framework calls before any frame is drawn.
     */
    private Camera camera;
    private View frontView; // This view will be visible first
    private View backView; // This view will be visible after 90 degrees of the flip
    private boolean frontFirst = true;
    /**
     * Never reset, so visibility is swapped once per instance; each flip needs a new instance.
     */
    private boolean flipped;
    // axis values: 1 = X, 2 = Y, 3 = Z
    private int rotationAxis = 1;
    private int translationAxis = 3;

    public FlipAnimation(View frontView, View backView,
                         int pivotX, int pivotY) {
        this.frontView = frontView;
        this.backView = backView;
        this.pivotX = pivotX;
        this.pivotY = pivotY;

        setDuration(500);
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void setRotationAxis(int axis) {
        this.rotationAxis = axis;
    }

    public void setTranslationAxis(int axis) {
        this.translationAxis = axis;
    }

    public void swapSides() {
        // Also reverses the rotation sign; a second call swaps the views back but leaves the
        // direction reversed.
        frontFirst = false;
        View temp = backView;
        backView = frontView;
        frontView = temp;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);

        // turn to the back after 90
        if (interpolatedTime >= 0.5f) {
            // Shifts the second half so the angle runs from -90 back to 0 instead of 90 to 180;
            // for example, t = 0.75 gives 135 - 180 = -45, which is then negated to 45 when
            // frontFirst is true.
            degrees = degrees - 180.0f;
            if (!flipped) {
                frontView.setVisibility(View.GONE);
                backView.setVisibility(View.VISIBLE);
                flipped = true;
            }
        }
        if (frontFirst) {
            degrees = -degrees;
        }

        Matrix matrix = t.getMatrix();
        // save and restore stop each frame's camera changes from adding to the previous frame's.
        camera.save();

        if (translationAxis == 3) {
            // The offset is 150·sin(πt): 0 at both ends and 150 at t = 0.5. Values other than 3 or
            // 2 fall back to the X axis, here and for rotation.
            camera.translate(0.0f, 0.0f, (float) (150.0 * Math.sin(radians)));
        } else if (translationAxis == 2) {
            camera.translate(0.0f, (float) (150.0 * Math.sin(radians)), 0.0f);
        } else {
            camera.translate((float) (150.0 * Math.sin(radians)), 0.0f, 0.0f);
        }

        if (rotationAxis == 3) {
            camera.rotateZ(degrees);
        } else if (rotationAxis == 2) {
            camera.rotateY(degrees);
        } else {
            camera.rotateX(degrees);
        }

        camera.getMatrix(matrix);
        camera.restore();
        // Moves the pivot to the origin before the camera matrix and back afterwards, so the turn
        // is about the given pivot rather than the top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}

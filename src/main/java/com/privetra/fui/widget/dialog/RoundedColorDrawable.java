/*
 * A drawable that fills its bounds with a single-color rounded rectangle. Its color and corner
 * radius are exposed as Property objects so ObjectAnimator can drive them. Each setter calls
 * invalidateSelf, so the host view redraws on every animation frame. getOutline reports the same
 * rounded shape, so shadows and outline clipping follow the radius while it animates.
 */
package com.privetra.fui.widget.dialog;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * 圆角颜色过渡 Drawable
 */
public class RoundedColorDrawable extends Drawable {

    /**
     * BoundsColorTransition animates the radius through this property; get supplies the starting
     * value, because that animator is given only an end value.
     */
    public static final Property<RoundedColorDrawable, Float> cornerRadiusProperty
            = new Property<RoundedColorDrawable, Float>(Float.class, "cornerRadius") {
        @Override
        public void set(RoundedColorDrawable object, Float value) {
            object.setCornerRadius(value);
        }

        @Override
        public Float get(RoundedColorDrawable object) {
            return object.getCornerRadius();
        }
    };

    /**
     * Used with ofArgb; the packed ARGB int passes straight through to the paint.
     */
    public static final Property<RoundedColorDrawable, Integer> colorProperty
            = new Property<RoundedColorDrawable, Integer>(Integer.class, "color") {
        @Override
        public void set(RoundedColorDrawable object, Integer value) {
            object.setColor(value);
        }

        @Override
        public Integer get(RoundedColorDrawable object) {
            return object.getColor();
        }
    };

    /**
     * Color, alpha and color filter all live on this one paint, so setAlpha and setColorFilter
     * change the same state that the color animation drives.
     */
    private Paint paint; // color
    private float cornerRadius;

    RoundedColorDrawable(int color, float cornerRadius) {
        this.cornerRadius = cornerRadius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    float getCornerRadius() {
        return cornerRadius;
    }

    void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    int getColor() {
        return paint.getColor();
    }

    void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // One radius is used for both axes, so the corners are circular arcs; with a radius of 0
        // the result is a plain rectangle.
        canvas.drawRoundRect(
                getBounds().left,
                getBounds().top,
                getBounds().right,
                getBounds().bottom,
                cornerRadius, cornerRadius,
                paint);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), cornerRadius);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return paint.getAlpha();
    }
}

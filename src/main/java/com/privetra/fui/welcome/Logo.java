/*
 * Custom view that strokes a red line figure with a dark gray shadow inside a padded box. The
 * constructors compute the padding and set up the shared Paint once. onDraw rebuilds the single
 * Path from the current width and height on every pass, so the figure scales with the view. The
 * lifecycle, measure and layout overrides only pass through to View.
 */
package com.privetra.fui.welcome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privetra.fui.utils.ViewUtils;

public class Logo extends View {
    /**
     * The shadow radius and offset also go into padding, so the shadow is not cut off at the view
     * edges.
     */
    private final float shadowRadius = ViewUtils.dpToPx(1f);
    private final float shadowOffset = ViewUtils.dpToPx(0.6f);
    private final Paint paint = new Paint();
    private final Path path = new Path();

    /**
     * strokeWidth is an int, so every strokeWidth / 2 in onDraw is integer division; an odd width
     * drops the half pixel.
     */
    private final int strokeWidth = ViewUtils.sizeToPx(16);
    private final int padding;

    public Logo(Context context) {
        super(context);
        // The same padding formula is repeated in all three constructors, so a change must be made
        // in each one.
        padding = ViewUtils.dpToPx(1f * 8 + Math.max(shadowOffset, shadowRadius));
        initPaint();
    }

    public Logo(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = ViewUtils.dpToPx(1f * 8 + Math.max(shadowOffset, shadowRadius));
        initPaint();
    }

    public Logo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padding = ViewUtils.dpToPx(1f * 8 + Math.max(shadowOffset, shadowRadius));
        initPaint();
    }

    private void initPaint() {
        ViewUtils.setHardwareAcceleration(this, false);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.RED);
        paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.DKGRAY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // The Path field is reused across draws; without the reset, each frame would stack new
        // segments on the old ones.
        path.reset();
        // First stroke: it runs up the left edge from half a stroke below the bottom padding, then
        // across the top and ends half a stroke short of the right padding.
        path.moveTo(padding, h - padding + strokeWidth / 2);
        path.lineTo(padding, padding);
        path.lineTo(w - padding - strokeWidth + strokeWidth / 2, padding);

        //黄金分割点f位置
        float goldenHeight = 0.382f * h;
        float r = padding + 2 * strokeWidth;
        // Int arithmetic: w = 300 and padding = 20 give 260 / 3 = 86, so three columns cover 258
        // pixels.
        float bodyWidth = (w - 2 * padding) / 3;
        // Second stroke: from the left edge at height r, across one column, down to the bottom,
        // across a second column, then back up to half a stroke above r.
        path.moveTo(padding, r);
        path.lineTo(padding + bodyWidth, r);
        path.lineTo(padding + bodyWidth, h - padding);
        path.lineTo(padding + 2 * bodyWidth, h - padding);
        path.lineTo(padding + 2 * bodyWidth, r - strokeWidth / 2);

        // Third stroke: the right edge, from half a stroke below the bottom padding up to the
        // lower edge of the top stroke.
        path.moveTo(w - padding, h - padding + strokeWidth / 2);
        path.lineTo(w - padding, padding + strokeWidth / 2);

        canvas.drawPath(path, paint);
    }
}

/*
 * Draws a square emblem of thick red stroked lines with a black shadow, optionally enclosed in a
 * rectangular frame. Whether the frame is on is chosen at random during construction, using the
 * first Logo styleable value as the probability. updateSize then derives the size, stroke width
 * and margin from that flag. onMeasure reports that square size, and onDraw rebuilds one Path from
 * the current width, height, margin and stroke on each draw. setBorder changes the flag afterwards
 * and triggers both a new layout and a redraw.
 */
package com.privetra.fui.business.welcome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;

public class Logo extends View {

    private int size;

    public Logo(Context context) {
        super(context);
        init(null);
    }

    public Logo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Logo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private final float shadowRadius= UiUtils.dpToPx(1);
    private final float shadowOffset = UiUtils.dpToPx(0.6f);
    /**
     * Room kept for the shadow: the larger of its blur radius and offset, truncated to whole
     * pixels. When the frame is enabled, the drawing is pulled in by this much.
     */
    private final int inset = (int) Math.max(shadowOffset, shadowRadius);
    private final Paint paint=new Paint();
    private final Path borderPath=new Path();
    private boolean borderEnabled;
    private int strokeWidth;
    private int margin;

    private void init(AttributeSet attrs) {
        UiUtils.setHardwareLayer(this,false);
        setupPaint();
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Logo, 0, 0);
        float factor = typedArray.getFloat(0, 0.5f);
        // Math.random() is in [0,1), so with the default factor 0.5 roughly half the logos get a
        // frame, a factor of 0 never enables it and 1 always does.
        borderEnabled= Math.random()<factor;
        updateSize();
        typedArray.recycle();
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
        // The parent's measure specs are ignored, so the view is always size pixels square.
        setMeasuredDimension(size,size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w=getWidth();
        int h=getHeight();
        int borderInset=borderEnabled ?inset:0;

        borderPath.reset();

        borderPath.moveTo(margin,h-margin+strokeWidth/2);
        borderPath.lineTo(margin,margin);
        borderPath.lineTo(w-margin-strokeWidth+strokeWidth/2-borderInset*2,margin);


        float innerMargin=(margin+strokeWidth*2-borderInset*3);
        // Splits the space between the margins into three equal columns. The division is on ints,
        // so any remainder is dropped before the value becomes a float.
        float horizontalStep = (w - borderInset - margin*2) / 3;

        // The second stroke steps right along the first column, down to the bottom margin, across
        // the middle column and back up.
        borderPath.moveTo(margin,innerMargin);
        borderPath.lineTo(margin+horizontalStep,innerMargin);

        borderPath.lineTo(margin+horizontalStep,h-margin);
        borderPath.lineTo(margin+horizontalStep*2,h-margin);
        borderPath.lineTo(margin+horizontalStep*2,innerMargin-strokeWidth/2);

        borderPath.moveTo(w-margin-borderInset*2,h-margin+strokeWidth/2);
        borderPath.lineTo(w-margin-borderInset*2,margin+strokeWidth/2);

        if(borderEnabled){
            // The frame's center line is inset by half a stroke, so the stroke's outer edge sits
            // borderInset from the left and top. The right and bottom sides use twice the inset.
            float halfStroke=strokeWidth/2;
            float borderInset2=borderInset+halfStroke;

            borderPath.moveTo(borderInset2,borderInset2);
            borderPath.lineTo(w-borderInset*2-halfStroke,borderInset2);
            borderPath.lineTo(w-borderInset*2-halfStroke,h-borderInset*2-halfStroke);
            borderPath.lineTo(borderInset2,h-borderInset*2-halfStroke);
            borderPath.close();
        }

        canvas.drawPath(borderPath, paint);
    }

    private void setupPaint(){
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setShadowLayer(shadowRadius,shadowOffset,shadowOffset,Color.BLACK);
    }

    public void setBorder(boolean borderEnabled){
        this.borderEnabled=borderEnabled;
        updateSize();
        requestLayout();
        invalidate();
    }

    /**
     * In dp before conversion: framed gives size 120, stroke 12 and a margin of twice the stroke;
     * unframed gives size 112, stroke 16 and half the stroke; both add the converted inset. The
     * paint width is set here, so any change to the flag must go through this method.
     */
    private void updateSize() {
        size= UiUtils.dpToPxInt((borderEnabled ?120:112));
        strokeWidth=UiUtils.dpToPxInt(borderEnabled ?12:16);
        margin=UiUtils.dpToPxInt(inset)+(borderEnabled ? strokeWidth *2: strokeWidth /2);
        paint.setStrokeWidth(strokeWidth);
    }

    public int getSize() {
        return size;
    }
}

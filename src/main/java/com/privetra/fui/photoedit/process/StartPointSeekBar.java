package com.privetra.fui.photoedit.process;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.fui.utils.UiUtils;

/**
 * A slider over a range of doubles whose filled part runs from the start point (0, or the range
 * end nearest to it) to the thumb, so a symmetric range fills left or right of its centre.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        /**
         * @return whether the press is taken up (a preview was shown for it)
         */
        boolean onStartTrackingTouch(StartPointSeekBar seekBar);

        void onProgressChanged(StartPointSeekBar seekBar, double progress);

        void onStopTrackingTouch(StartPointSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius = UiUtils.dpToPxInt(8);
    private double min = 0;
    private double max = 100;
    private double progress;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        super(context);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(double min, double max) {
        this.min = min;
        this.max = max;
        setProgress(progress);
    }

    public void setProgress(double progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float toX(double value) {
        float width = getWidth() - 2 * thumbRadius;
        return (float) (thumbRadius + (value - min) / (max - min) * width);
    }

    private double toValue(float x) {
        float width = Math.max(1, getWidth() - 2 * thumbRadius);
        return min + (x - thumbRadius) / width * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(min), cy, toX(max), cy, paint);
        paint.setColor(Color.DKGRAY);
        double start = Math.max(min, Math.min(max, 0));
        canvas.drawLine(toX(start), cy, toX(progress), cy, paint);
        canvas.drawCircle(toX(progress), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(toValue(event.getX()));
                if (listener != null) listener.onStartTrackingTouch(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(toValue(event.getX()));
                if (listener != null) listener.onProgressChanged(this, progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}

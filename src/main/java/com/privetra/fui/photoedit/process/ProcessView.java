/*
 * A RecyclerView that hands itself to a FilterController, which installs its layout manager and
 * adapter. Reset, value and callback calls are forwarded to that controller.
 */
package com.privetra.fui.photoedit.process;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;
import com.privetra.fui.bundle.main.ValuePair;

public class ProcessView extends RecyclerView {
    private final FilterController filterController = new FilterController();

    public ProcessView(Context context) {
        super(context);
        init(context);
    }

    public void reset() {
        filterController.resetValues();
    }

    private void init(Context context) {
        setBackgroundColor(context.getResources().getColor(R.color.ap_background_color_press));
        // Passing this view lets the controller set its layout manager and adapter.
        filterController.init(context, this);
    }

    public void setValues(ValuePair valuePair) {
        filterController.applyValues(valuePair);
    }

    /**
     * Must be set before a drag, since without it the preview cannot be attached.
     */
    public void setCallback(ProcessCallback callback) {
        filterController.setCallback(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach returns all filters to their defaults, so values applied with setValues
        // before attaching are overwritten.
        reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }
}

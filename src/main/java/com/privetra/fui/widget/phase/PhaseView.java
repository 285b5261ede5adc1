package com.privetra.fui.widget.phase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * The moon as it is on the given date: the lit part of a round disc, taken from the days since a
 * known new moon (6 Jan 2000 18:14 UTC) over the 29.53-day lunar month.
 */
public class PhaseView extends View {
    private static final double SYNODIC_MONTH = 29.530588853;
    private static final long NEW_MOON_MILLIS = 947182440000L;
    private final Paint darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint litPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path litPath = new Path();
    private final RectF box = new RectF();
    private double phase;

    public PhaseView(Context context) {
        this(context, null);
    }

    public PhaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        darkPaint.setColor(Color.argb(60, 255, 255, 255));
        litPaint.setColor(Color.rgb(255, 248, 220));
    }

    public void setCalendar(Calendar calendar) {
        double days = (calendar.getTimeInMillis() - NEW_MOON_MILLIS) / 86400000d;
        phase = ((days % SYNODIC_MONTH) + SYNODIC_MONTH) % SYNODIC_MONTH / SYNODIC_MONTH;
        invalidate();
    }

    /**
     * From -1 to 1: 0 at new moon, 1 (waxing) and -1 (waning) at full moon.
     */
    public float getPhasePercent() {
        return (float) (phase <= 0.5 ? phase * 2 : (phase - 1) * 2);
    }

    /**
     * Measures the view as a square of the given size so it can be drawn off screen.
     */
    public void prepare(View view, int size) {
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, darkPaint);
        // The lit half faces right while waxing, left while waning; the terminator is an ellipse
        // whose half width is r * cos(2 * pi * phase).
        boolean waxing = phase <= 0.5;
        float terminator = (float) (r * Math.cos(2 * Math.PI * phase));
        litPath.reset();
        box.set(cx - r, cy - r, cx + r, cy + r);
        litPath.arcTo(box, -90, waxing ? 180 : -180);
        box.set(cx - Math.abs(terminator), cy - r, cx + Math.abs(terminator), cy + r);
        litPath.arcTo(box, 90, waxing == terminator > 0 ? -180 : 180);
        litPath.close();
        canvas.drawPath(litPath, litPaint);
    }
}

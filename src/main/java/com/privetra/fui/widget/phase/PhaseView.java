package com.privetra.fui.widget.phase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The moon as it looks on a given day: a dark disc with its lit part.
 */
public class PhaseView extends View {

    private static final double SYNODIC_MONTH = 29.530588853;
    // A new moon: 2000-01-06 18:14 UTC.
    private static final long NEW_MOON_MILLIS = 947182440000L;

    private final Paint darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path lit = new Path();
    private double age;
    private int size;

    public PhaseView(Context context) {
        super(context);
        darkPaint.setColor(Color.DKGRAY);
        lightPaint.setColor(0xFFFFF8DC);
    }

    public void setCalendar(Calendar calendar) {
        Calendar utc = (Calendar) calendar.clone();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        double days = (utc.getTimeInMillis() - NEW_MOON_MILLIS) / 86400000.0;
        age = ((days % SYNODIC_MONTH) + SYNODIC_MONTH) % SYNODIC_MONTH / SYNODIC_MONTH;
        if (size > 0) prepare(this, size);
        invalidate();
    }

    /**
     * The lit share of the disc, 0 (new) to 1 (full): positive while waxing, negative while
     * waning.
     */
    public float getPhasePercent() {
        float lit = (float) ((1 - Math.cos(2 * Math.PI * age)) / 2);
        return age < 0.5 ? lit : -lit;
    }

    /**
     * Builds the lit shape for a square of the given size in the given view.
     */
    public void prepare(PhaseView view, int size) {
        view.size = size;
        float r = size / 2f;
        float terminator = (float) (r * Math.cos(2 * Math.PI * view.age));
        boolean waxing = view.age < 0.5;
        view.lit.reset();
        // The lit limb is a half disc on the right while waxing, on the left while waning; the
        // terminator is a half ellipse whose width follows the phase.
        view.lit.addArc(new RectF(0, 0, size, size), waxing ? -90 : 90, 180);
        RectF ellipse = new RectF(r - Math.abs(terminator), 0, r + Math.abs(terminator), size);
        boolean bulgesOut = terminator < 0;
        view.lit.arcTo(ellipse, waxing ? 90 : -90, bulgesOut ? 180 : -180);
        view.lit.close();
        view.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(r, r, r, darkPaint);
        canvas.drawPath(lit, lightPaint);
    }
}

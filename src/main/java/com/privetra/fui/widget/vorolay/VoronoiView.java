package com.privetra.fui.widget.vorolay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.fui.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lays its children out as a Voronoi mosaic: every child gets the cell of one random site (the
 * points nearer to that site than to any other) and is drawn clipped to it, with an optional
 * border, straight or rounded, along the cell edges.
 */
public class VoronoiView extends ViewGroup {

    public interface OnRegionClickListener {
        void onRegionClick(View view, int regionId);
    }

    private final Random random = new Random();
    /**
     * Sites as fractions of the width and height, so they keep their places when the size changes.
     */
    private final List<PointF> sites = new ArrayList<>();
    private final List<Path> cells = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth = UiUtils.dpToPxInt(2);
    private boolean borderEnabled = true;
    private boolean roundBorder;
    private OnRegionClickListener regionClickListener;

    public VoronoiView(Context context) {
        this(context, null);
    }

    public VoronoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    public void setBorderEnabled(boolean enabled) {
        borderEnabled = enabled;
        invalidate();
    }

    public boolean isRoundBorder() {
        return roundBorder;
    }

    public void setRoundBorder(boolean round) {
        roundBorder = round;
        invalidate();
    }

    public void setOnRegionClickListener(OnRegionClickListener listener) {
        regionClickListener = listener;
    }

    /**
     * New random sites for the same children.
     */
    public void regenerate() {
        sites.clear();
        requestLayout();
        invalidate();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        sites.clear();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        sites.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        while (sites.size() < count) {
            sites.add(new PointF(random.nextFloat(), random.nextFloat()));
        }
        cells.clear();
        int width = r - l;
        int height = b - t;
        RectF bounds = new RectF();
        for (int i = 0; i < count; i++) {
            List<PointF> polygon = cellOf(i, width, height);
            Path path = new Path();
            for (int k = 0; k < polygon.size(); k++) {
                PointF p = polygon.get(k);
                if (k == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            path.close();
            cells.add(path);
            boundsOf(polygon, bounds);
            View child = getChildAt(i);
            int cw = Math.round(bounds.width());
            int ch = Math.round(bounds.height());
            child.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
            child.layout(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.left) + cw, Math.round(bounds.top) + ch);
        }
    }

    /**
     * The view's rectangle cut down by the half-plane of every other site.
     */
    private List<PointF> cellOf(int index, int width, int height) {
        List<PointF> polygon = new ArrayList<>();
        polygon.add(new PointF(0, 0));
        polygon.add(new PointF(width, 0));
        polygon.add(new PointF(width, height));
        polygon.add(new PointF(0, height));
        PointF site = site(index, width, height);
        for (int j = 0; j < sites.size() && j < getChildCount(); j++) {
            if (j != index) {
                polygon = clip(polygon, site, site(j, width, height));
            }
        }
        return polygon;
    }

    private PointF site(int index, int width, int height) {
        PointF p = sites.get(index);
        return new PointF(p.x * width, p.y * height);
    }

    /**
     * Keeps the part of the polygon that is nearer to a than to b (Sutherland-Hodgman).
     */
    private static List<PointF> clip(List<PointF> polygon, PointF a, PointF b) {
        List<PointF> out = new ArrayList<>();
        for (int i = 0; i < polygon.size(); i++) {
            PointF p = polygon.get(i);
            PointF q = polygon.get((i + 1) % polygon.size());
            float dp = side(p, a, b);
            float dq = side(q, a, b);
            if (dp <= 0) out.add(p);
            if (dp * dq < 0) {
                float t = dp / (dp - dq);
                out.add(new PointF(p.x + (q.x - p.x) * t, p.y + (q.y - p.y) * t));
            }
        }
        return out;
    }

    /**
     * Negative when p is nearer to a than to b.
     */
    private static float side(PointF p, PointF a, PointF b) {
        return (b.x - a.x) * (p.x - (a.x + b.x) / 2) + (b.y - a.y) * (p.y - (a.y + b.y) / 2);
    }

    private static void boundsOf(List<PointF> polygon, RectF bounds) {
        bounds.setEmpty();
        if (polygon.isEmpty()) return;
        bounds.set(polygon.get(0).x, polygon.get(0).y, polygon.get(0).x, polygon.get(0).y);
        for (PointF p : polygon) {
            bounds.union(p.x, p.y);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int index = indexOfChild(child);
        if (index < 0 || index >= cells.size()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipPath(cells.get(index));
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!borderEnabled || borderWidth <= 0) {
            return;
        }
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setPathEffect(roundBorder ? new CornerPathEffect(borderWidth * 4) : null);
        for (Path cell : cells) {
            canvas.drawPath(cell, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        // The cell that holds a point is the one of the nearest site.
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount() && i < sites.size(); i++) {
            PointF s = site(i, getWidth(), getHeight());
            float d = (s.x - event.getX()) * (s.x - event.getX()) + (s.y - event.getY()) * (s.y - event.getY());
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        if (nearest >= 0 && regionClickListener != null) {
            regionClickListener.onRegionClick(getChildAt(nearest), nearest);
        }
        return true;
    }
}

/*
 * An overlay view that draws one icon at each given point, each rotated around its own point by an
 * angle pushed from the shared RotationSensor. It also reports an ACTION_DOWN that lands inside
 * any icon's box to a click listener. attachTo adds the view to the activity's content frame. On
 * window attach it registers as a sensor listener and loads the icon, and on detach it
 * unregisters. detachFrom also stops and releases the sensor, removes the view and recycles the
 * icon.
 */
package com.privetra.fui.widget.tilt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;

/**
 * 屏幕倾斜
 */
public class RotatingTagView extends View implements RotationListener {
    /**
     * Each point is given in view pixels and marks the top centre of one icon.
     */
    protected Point[] points;
    /**
     * Degrees from onAngleChanged after UiUtils adjusts it, and applied to every icon in drawTags.
     */
    private float rotation;
    /**
     * Defaults to 0 and is written into the sensor's static smoothing by each getAccelerateHelper
     * call, so a view that never calls setSmoothing sets it to 0.
     */
    private float smoothing;
    private Paint paint;
    private Bitmap icon;
    private OnTagClickListener clickListener;

    public RotatingTagView setPoints(Point... points) {
        this.points = points;
        return this;
    }

    public RotatingTagView setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public static RotatingTagView attachTo(Activity act) {
        ViewGroup groupView = act.findViewById(android.R.id.content);
        RotatingTagView rotatingTagView = new RotatingTagView(act);
        groupView.addView(rotatingTagView);
        rotatingTagView.setId(R.id.moon_tag_view_id);
        return rotatingTagView;
    }

    public void detachFrom(Activity act) {
        if (getAccelerateHelper() != null) {
            getAccelerateHelper().removeListener(this);
            getAccelerateHelper().stop();
            getAccelerateHelper().release();
        }
        ViewGroup groupView = act.findViewById(android.R.id.content);
        groupView.removeView(this);
        BitmapUtils.recycleBitmap(icon);
    }

    public RotatingTagView(Context context) {
        this(context, null);
    }

    public RotatingTagView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
    }

    /**
     * Creates the singleton with the application context if needed, then overwrites its smoothing
     * with this view's value; every draw, attach and detach therefore resets the sensor's damping.
     */
    private RotationSensor getAccelerateHelper() {
        RotationSensor.getInstance(getContext().getApplicationContext());
        return RotationSensor.setSmoothing(smoothing);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawTags(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit box is centred horizontally on each point and spans the icon height below it.
            boolean consumed = hitTest(event.getX(), event.getY(), points);
            if (consumed && clickListener != null) {
                clickListener.onTagClick(this);
            }
            // A press that misses every icon marks the view with track_ignore_tag set to true; a
            // hit clears the tag.
            setTag(R.id.track_ignore_tag, consumed ? null : true);
        }
        // The press is passed to the base class whether or not an icon was hit; the hit result
        // only decides the listener call and the tag.
        return super.onTouchEvent(event);
    }

    public void setClickListener(OnTagClickListener listener) {
        clickListener = listener;
    }

    /**
     * Decodes the default resource only when no icon was set, and returns false if the bitmap has
     * already been recycled, for example after detachFrom.
     */
    private boolean ensureIconLoaded() {
        // load on-demand
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.chooser_moment_icon_sleep);
        }
        return !icon.isRecycled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getAccelerateHelper() != null) {
            getAccelerateHelper().addListener(this);
            ensureIconLoaded();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getAccelerateHelper() != null) {
            getAccelerateHelper().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 碰撞机制
     */
    private boolean hitTest(float x, float y, Point points[]) {
        if (points == null) return false;
        for (Point p : points) {
            // The icon must already be loaded. Halving the width centres the box on the point: for
            // a 40 px icon at x = 100 a press counts for x from 80 to 120, and for y from the
            // point down to the point plus the icon height.
            if (x >= p.x - (icon.getWidth() >> 1) && x <= p.x + (icon.getWidth() >> 1)
                    && y >= p.y && y <= p.y + icon.getHeight()) {
                return true;
            }
        }
        return false;
    }

    protected void drawTags(Canvas canvas) {
        if (points == null || points.length < 1) return;
        int i = 0;
        while (i < points.length) {
            float px = points[i].x;
            float py = points[i].y;
            canvas.save();
            // Translating first and then rotating makes each icon pivot around its own top centre,
            // and the save/restore pair keeps one icon's transform from affecting the next.
            canvas.translate(px, py);
            if (getAccelerateHelper() != null) {
                canvas.rotate(rotation);
            }
            canvas.drawBitmap(icon, -(icon.getWidth() >> 1), 0, paint);
            canvas.restore();
            ++i;
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View view);
    }

    @Override
    public void onAngleChanged(float angle) {
        // The sensor sends degrees, already offset by 180; UiUtils adjusts that value before it is
        // stored for the next draw.
        rotation = UiUtils.adjustRotation(getContext(), angle);
        invalidate();
    }

    public RotatingTagView setSmoothing(float smoothing) {
        this.smoothing = smoothing;
        return this;
    }

}

package com.privetra.fui.utils.bitmap;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The radial crop shape: a ring sector around (centerX, centerY) between innerRadius and radius,
 * from startAngle over sweepAngle degrees (canvas angles, clockwise from the x axis).
 */
public class ImageFilter implements Parcelable {
    public float centerX;
    public float centerY;
    public float radius;
    public float innerRadius;
    public float startAngle = 210;
    public float sweepAngle = 120;

    /**
     * A fan opening upward from the lower middle of the bounds, as wide as their shorter side.
     */
    public ImageFilter(RectF bounds) {
        centerX = bounds.centerX();
        centerY = bounds.centerY() + bounds.height() / 4;
        radius = Math.min(bounds.width(), bounds.height()) / 2;
        innerRadius = radius / 3;
    }

    public Path getPath() {
        Path path = new Path();
        path.arcTo(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), startAngle, sweepAngle);
        path.arcTo(new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius),
                startAngle + sweepAngle, -sweepAngle);
        path.close();
        return path;
    }

    public Path appendTo(Path path) {
        Path result = path == null ? new Path() : path;
        result.addPath(getPath());
        return result;
    }

    public void move(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    /**
     * Dragging down shrinks the inner arc; it stays between the centre and the outer arc.
     */
    public void resizeInner(float dy) {
        innerRadius = Math.max(0, Math.min(radius - 1, innerRadius - dy));
    }

    public void resizeOuter(float dy) {
        radius = Math.max(innerRadius + 1, radius - dy);
    }

    /**
     * Moves both arcs outward by d, or inward for a negative d.
     */
    public void extend(float d) {
        innerRadius = Math.max(0, innerRadius + d);
        radius = Math.max(innerRadius + 1, radius + d);
    }

    /**
     * Turns the start edge with the finger; the end edge stays.
     */
    public void dragRotate(float lastX, float lastY, float x, float y) {
        float delta = angleDelta(lastX, lastY, x, y);
        startAngle += delta;
        sweepAngle -= delta;
    }

    /**
     * Turns the end edge with the finger; the start edge stays.
     */
    public void dragRotateOpposite(float lastX, float lastY, float x, float y) {
        sweepAngle += angleDelta(lastX, lastY, x, y);
    }

    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    private float angleDelta(float lastX, float lastY, float x, float y) {
        float delta = angleOf(x, y) - angleOf(lastX, lastY);
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return delta;
    }

    public RectF getPathBounds(Path path) {
        Path target = path == null ? new Path() : path;
        target.reset();
        appendTo(target);
        RectF bounds = new RectF();
        target.computeBounds(bounds, true);
        return bounds;
    }

    public RectF getShiftedBounds(Path path) {
        return getPathBounds(path);
    }

    /**
     * The direction the shape faces: the angle of the middle of its sweep, in whole degrees.
     */
    public int offsetFor(RectF bounds) {
        return Math.round(startAngle + sweepAngle / 2);
    }

    protected ImageFilter(Parcel in) {
        centerX = in.readFloat();
        centerY = in.readFloat();
        radius = in.readFloat();
        innerRadius = in.readFloat();
        startAngle = in.readFloat();
        sweepAngle = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
        dest.writeFloat(radius);
        dest.writeFloat(innerRadius);
        dest.writeFloat(startAngle);
        dest.writeFloat(sweepAngle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageFilter> CREATOR = new Creator<ImageFilter>() {
        @Override
        public ImageFilter createFromParcel(Parcel in) {
            return new ImageFilter(in);
        }

        @Override
        public ImageFilter[] newArray(int size) {
            return new ImageFilter[size];
        }
    };
}

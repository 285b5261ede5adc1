/*
 * Static 2D geometry helpers for Android graphics types: hit tests for ellipses, circles and
 * Paths, regular polygon construction, rotation about a center, distances, line intersection and
 * the angle at a vertex. createRegularPolygon returns AnglePointF vertices that carry their polar
 * angle, and rotateAnglePoint keeps that angle in step with the coordinates. buildPolygonPath
 * turns such a point list into a closed Path that pathContains can test. The only state is a Path
 * a caller may pass in for reuse.
 */
package com.privetra.fui.utils;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.privetra.fui.utils.loglib.Logger;

import java.util.ArrayList;
import java.util.List;

public class GeometryUtils {

    // 是否在椭圆内
    public static boolean isInsideEllipse(Point point, Point center, int a, int b) {
        // Tests (dx/a)² + (dy/b)² ≤ 1 with a and b as horizontal and vertical semi-axes, so
        // boundary points count as inside: a = 4, b = 2, offset (4, 0) sums to exactly 1 and
        // returns true.
        float diffx = point.x - center.x;
        float diffy = point.y - center.y;

        float formula = (diffx * diffx / (a * a)) + (diffy * diffy / (b * b));
        return formula <= 1;
    }

    // 是否在Path内
    public static boolean pathContains(Path path, float tx, float ty) {
        if (path == null) {
            Logger.log("AppLog", "empty path.");
            return false;
        }

        // The Path is rasterised into a Region clipped to its own bounds, which are truncated to
        // int, and the touch point is rounded to the nearest pixel before the test.
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains(Math.round(tx), Math.round(ty));
    }

    // 计算正五边形
    public static List<Point> createPentagonPoints(int centerX, int centerY, int rRadius) {
        // Vertices start at the top and run clockwise on a y-down canvas, 72 degrees apart, so the
        // side pair sits 18 degrees above horizontal and the bottom pair 54 degrees below. Offsets
        // are truncated: rRadius 100 gives xShort 95, yShort 30, xLong 58, yLong 80.
        List<Point> points = new ArrayList<>(5);
        // 0
        int xShort = (int) (rRadius * Math.cos(degreesToRadians(18)));
        int yShort = (int) (rRadius * Math.sin(degreesToRadians(18)));

        // 1
        int xLong = (int) (rRadius * Math.cos(degreesToRadians(54)));
        int yLong = (int) (rRadius * Math.sin(degreesToRadians(54)));

        points.add(new Point(centerX, centerY - rRadius));
        points.add(new Point(centerX + xShort, centerY - yShort));
        points.add(new Point(centerX + xLong, centerY + yLong));
        points.add(new Point(centerX - xLong, centerY + yLong));
        points.add(new Point(centerX - xShort, centerY - yShort));

        return points;
    }

    private static double degreesToRadians(int degrees) {
        return Math.toRadians(degrees);
    }

    public static Path buildPolygonPath(Path path, ArrayList<? extends PointF> points) {
        // Fewer than two points returns null, not an empty Path. A passed-in Path is reset and
        // returned as the same object, and close() adds the edge back to the first point.
        if (points == null || points.size() < 2) {
            Logger.log("AppLog", "Should return empty path.");
            return null;
        }
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        return path;
    }

    public static Path buildPolygonPath(ArrayList<? extends PointF> points) {
        return buildPolygonPath(null, points);
    }

    /**
     * 点围绕某个中心点旋转
     */
    public static void rotateAnglePoint(AnglePointF point, PointF center, float angleDegrees) {
        // The stored angle advances by the same rotation so it keeps matching the new position;
        // angleDegrees is in degrees while the field is in radians.
        double angle = Math.toDegrees(point.angleRadians) + angleDegrees;
        // us = u0 + (us - u0)cosθ - （vs - v0）sinθ
        // vs = v0 + (us - u0)sinθ + (vs - v0)cosθ
        point.angleRadians = Double.valueOf(Math.toRadians(angle)).floatValue();
        // Standard rotation about center; on a y-down canvas a positive angle turns clockwise.
        // Rotating (10, 0) by 90 about (0, 0) gives about (0, 10), not exactly, because cos 90° in
        // double is a tiny nonzero value.
        double radians = Math.toRadians(angleDegrees);
        float x = new Float(center.x + (point.x - center.x) * Math.cos(radians) - (point.y - center.y) * Math.sin(radians));
        float y = new Float(center.y + (point.x - center.x) * Math.sin(radians) + (point.y - center.y) * Math.cos(radians));
        point.x = x;
        point.y = y;
    }

    /**
     * 创建正多边形
     */
    public static ArrayList<AnglePointF> createRegularPolygon(RectF rect, int n, float angleOffset) {
        // Uses the rect's center and half its shorter side, so a 200×100 rect gives radius 50 and
        // the polygon fits inside it.
        return createRegularPolygon(Math.min((rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2),
                (rect.right + rect.left) / 2,
                (rect.top + rect.bottom) / 2,
                n, angleOffset);
    }

    /**
     * 建立正多边形的算法
     */
    public static ArrayList<AnglePointF> createRegularPolygon(float r, float x0, float y0, int n, float angleOffset) {
        ArrayList<AnglePointF> traverseValues = new ArrayList<>();
        // Fewer than three sides yields an empty list.
        if (n < 3) {
            return traverseValues;
        }

        for (int i = 0; i < n; i++) {
            // Vertex i sits at (2i/n − 0.5)π + angleOffset radians, so with no offset vertex 0
            // points straight up on a y-down canvas. n = 4, r = 10 at (0, 0) gives (0, −10), (10,
            // 0), (0, 10), (−10, 0).
            float tempR = 2.f / n * i;
            float angle = Double.valueOf((tempR - 0.5) * Math.PI + angleOffset).floatValue();
            float x1 = Double.valueOf(r * Math.cos(angle)).floatValue() + x0;
            float y1 = Double.valueOf(r * Math.sin(angle)).floatValue() + y0;
            traverseValues.add(new AnglePointF(x1, y1, angle));
        }
        return traverseValues;
    }

    public static float distance(PointF pointF, PointF pointF1) {
        return distance(pointF.x, pointF.y, pointF1.x, pointF1.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        return Double.valueOf(Math.hypot(dx, dy)).floatValue();
    }

    // 判断点是否在圆内
    public static boolean isWithinCircle(PointF pointF, float circleX, float circleY, float r) {
        // Strict comparison, so a point exactly on the circle is outside.
        return Math.sqrt((pointF.x - circleX) * (pointF.x - circleX) +
                (pointF.y - circleY) * (pointF.y - circleY)) < r;
    }

    /**
     * 点到直线距离
     */
    public static double pointToLineDistance(PointF start, PointF mid, float x, float y) {
        // Distance to the infinite line through start and mid, not the segment: cross-product area
        // over base length. start (0,0), mid (4,0), point (2,3) gives 12 / 4 = 3. If start equals
        // mid the divisor is zero and the result is NaN or infinity.
        double 点到直线的距离 = Math.abs((x - start.x) * (mid.y - start.y) - (y - start.y) * (mid.x - start.x)) /
                Math.sqrt((mid.x - start.x) * (mid.x - start.x) + (mid.y - start.y) * (mid.y - start.y));
        return 点到直线的距离;
    }

    /**
     * 点到直线距离
     */
    public static double pointToLineDistance(PointF start, PointF mid, PointF pointF) {
        return pointToLineDistance(start, mid, pointF.x, pointF.y);
    }

    /**
     * 求解两条直线的交点
     */
    public static PointF lineIntersection(PointF st1, PointF end1, PointF st2, PointF end2) {
        PointF intersection = new PointF();
        // 斜率和截距: y = k * x + b
        float k1 = (end1.y - st1.y) / (end1.x - st1.x);
        float b1 = (st1.x * end1.y - end1.x * st1.y) / (st1.x - end1.x);
        float k2 = (end2.y - st2.y) / (end2.x - st2.x);
        float b2 = (st2.x * end2.y - end2.x * st2.y) / (st2.x - end2.x);
        intersection.x = (b2 - b1) / (k1 - k2);
        intersection.y = k1 * intersection.x + b1;
        return intersection;
    }

    public static double angleBetween(final float cx, final float cy, final float ax, final float ay,
                                      final float bx, final float by) {
        // Angle at vertex (cx, cy) between the rays toward a and b, in degrees from 0 to 180, from
        // the dot product over the product of lengths; c (0,0), a (1,0), b (0,1) gives 90.
        final float ax2cx = (ax - cx);
        final float bx2cx = (bx - cx);
        final float ay2cy = (ay - cy);
        final float by2cy = (by - cy);
        final float a2 = Math.abs(ax2cx * ax2cx), b2 = Math.abs(ay2cy * ay2cy);
        final float c2 = Math.abs(bx2cx * bx2cx), d2 = Math.abs(by2cy * by2cy);
        final double lhs = Math.sqrt((a2 + b2) * (c2 + d2));
        final double rhs = ax2cx * bx2cx + ay2cy * by2cy;
        final double arcCosArg = rhs / lhs;
        //arc cos value should be between -1 and 1 inclusive
        final double arcCos = Math.acos(Math.max(-1, Math.min(1, arcCosArg)));
        final double angle = Math.toDegrees(arcCos);
        return angle;
    }

    /**
     * PointF that also remembers its polar angle in radians; the constructor is package-private.
     */
    public static class AnglePointF extends PointF {
        private float angleRadians;

        public float getAngleRadians() {
            return angleRadians;
        }

        @Override
        public String toString() {
            // The angle is printed in degrees.
            return "AnglePointF{" +
                    "x:" + x +
                    ",y:" + y +
                    ",angleRadians:" + Math.toDegrees(angleRadians) +
                    '}';
        }

        AnglePointF(float x, float y, float angleRadians) {
            super(x, y);
            this.angleRadians = angleRadians;
        }
    }
}

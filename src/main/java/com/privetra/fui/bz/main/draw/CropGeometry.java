/*
 * Turns touches into integer hit codes and applies drags to a crop rectangle inside a display
 * rectangle. resolveTouchHit and getTouchAction classify a touch as edge bits, corner bits, inside
 * (32), two-pointer inside (64), two-pointer ring (32768) or nothing (1). dragCropEdge takes such
 * a code with an action number: it either grows or shrinks the box symmetrically while keeping
 * realCropRatio (adjustCropBox), or moves it and clamps it (nudgeRectIntoBounds). computeCropRect
 * sizes the first crop box from a saved photo rect, and layoutCropRects builds nested surrounding
 * rects. All methods share the static scratchRectF and scratchRect, so a Rect returned from
 * obtainScratchRect is overwritten by the next helper that uses it.
 */
package com.privetra.fui.bz.main.draw;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.privetra.fui.bz.bundle.saving.SavingSize;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;

public class CropGeometry {

    /**
     * Reused by dragCropEdge as the float working copy of cropRect that adjustCropBox edits before
     * writing back.
     */
    private static RectF scratchRectF = new RectF();
    /**
     * The single instance handed out by obtainScratchRect and so returned by expandRectWithin and
     * shrinkRect; callers must use it before the next such call.
     */
    private static Rect scratchRect = new Rect();
    /**
     * A quarter of the shorter screen side, e.g. 270 on a 1080x2340 screen; adjustCropBox keeps
     * the longer side of the box at least this long.
     */
    private static final int minEdge = Math.min(UiUtils.screenHeight, UiUtils.screenWidth) / 4;
    /**
     * Larger minimum used for corner drags and action 4.
     */
    private static final int minEdgeWithPadding = minEdge + UiUtils.dpToPxInt(40);

    /**
     *
     * adjust crop box
     *
     * 调整裁剪框
     *
     */
    public static boolean dragCropEdge(int action, int edge, float dx, float dy,
            Rect displayRect, Rect cropRect, FrameItem frameItem, float realCropRatio) {
        // Actions 4 and 5 resize whatever the hit code or frame type, with the deltas negated;
        // action 4 uses the corner minimum, action 5 the edge minimum.
        if (4 == action || 5 == action) {
            scratchRectF.set(cropRect);
            adjustCropBox(4 == action, -dx, -dy, displayRect,
                    cropRect, scratchRectF, realCropRatio,
                    4 == action ? minEdgeWithPadding : minEdge);
            return true;
        }
        // 1 is the "nothing hit" code from resolveTouchHit.
        if (1 == edge) {
            return false;
        }
        if (!frameItem.isRegular()) {
            return false;
        }
        // Edge bits are 2 left, 4 right, 8 top, 0x10 bottom. The sign makes outward drags
        // positive: dragging the left edge by dx = -10 gives adjustedDx = 10, which adjustCropBox
        // applies to both sides, so the box grows by 20.
        if (1 == action && hasEdgeFlags(edge)) {
            float adjustedDx = 0;
            if ((edge & 6) != 0) {
                //to left -> +
                //to right -> -
                adjustedDx = (edge & 2) != 0 ? -dx : dx;
            }
            float adjustedDy = 0;
            if ((edge & 0x18) != 0) {
                //to top -> -
                //to bottom -> +
                adjustedDy = (edge & 8) != 0 ? -dy : dy;
            }
            scratchRectF.set(cropRect);
            adjustCropBox(false, adjustedDx, adjustedDy, displayRect, cropRect,
                    scratchRectF, realCropRatio, minEdge);
            return true;
        }
        // Corner codes come from 中优先级: 0x200000 left, 0x400000 right, 0x800000 top, 0x1000000
        // bottom, each with bit 1 also set.
        if (2 == action && hasCornerFlags(edge)) {
            float adjustedDx = 0;
            if ((edge & 0x600000) != 0) {
                //to left -> +
                //to right -> -
                adjustedDx = (edge & 0x200000) != 0 ? -dx : dx;
            }
            float adjustedDy = 0;
            if ((edge & 0x1800000) != 0) {
                //to top -> -
                //to bottom -> +
                adjustedDy = (edge & 0x800000) != 0 ? -dy : dy;
            }
            scratchRectF.set(cropRect);
            adjustCropBox(true, adjustedDx, adjustedDy,
                    displayRect, cropRect, scratchRectF,
                    realCropRatio, minEdgeWithPadding);
            return true;
        }
        // Bit 0x20 is the inside code 32 from addInsideFlags, so a drag inside the box moves it
        // and keeps its size.
        if (3 == action && hasMoveFlag(edge)) {
            nudgeRectIntoBounds(dx, dy, displayRect, cropRect);
            return true;
        }
        return false;
    }

    /**
     * True for edge, corner, move and both two-pointer codes; the plain 1 gives false.
     */
    public static boolean isCropAction(int edge) {
        return hasEdgeFlags(edge) || hasCornerFlags(edge)
                || hasMoveFlag(edge) || isSpecialCode(edge);
    }

    public static Rect expandRectWithin(Rect innerRect, int padding,
            int[] boundary) {
        // Zero padding returns innerRect itself, not the scratch rect.
        if (0 == padding) {
            return innerRect;
        }
        Rect out = obtainScratchRect();
        int expectedLeft = innerRect.left - padding;
        int expectedTop = innerRect.top - padding;
        int expectedRight = innerRect.right + padding;
        int expectedBottom = innerRect.bottom + padding;
        // Each side is clamped to 0..boundary; e.g. inner (10,10,100,100), padding 20, boundary
        // {110,500} gives (0,0,110,120).
        int left = Math.max(0, expectedLeft);
        int top = Math.max(0, expectedTop);
        int right = Math.min(expectedRight, boundary[0]);
        int bottom = Math.min(expectedBottom, boundary[1]);
        out.set(left, top, right, bottom);
        return out;
    }

    public static Rect shrinkRect(Rect innerRect, int offset) {
        Rect out = obtainScratchRect();
        // If either side is not longer than 2 * offset, the scratch rect stays empty and contains
        // no point; e.g. width 30 with offset 15 gives an empty rect.
        if (innerRect.width() > 2 * offset && innerRect.height() > 2 * offset) {
            out.set(innerRect.left + offset, innerRect.top + offset,
                    innerRect.right - offset, innerRect.bottom - offset);
        }
        return out;
    }

    public static int getTouchAction(MotionEvent event,
            Rect totalRect, Rect totalComputeRect, Rect cropRect) {
        // Reads pointer index 1, so the event must carry at least two pointers.
        PointF pf0 = new PointF(event.getX(0), event.getY(0));
        PointF pf1 = new PointF(event.getX(1), event.getY(1));
        // both pointers inside the crop rect
        if (bothPointsInRect(cropRect, pf0, pf1)) {
            return 64;
        }
        // both pointers between the outer and inner rect
        if (bothPointsInRing(totalRect, totalComputeRect, pf0, pf1)) {
            return 32768;
        }
        return 1;
    }

    public static boolean bothPointsInRing(Rect outer, Rect inner,
            PointF pf0, PointF pf1) {
        return pointInRingF(outer, inner, pf0)
                && pointInRingF(outer, inner, pf1);
    }

    private static boolean pointInRingF(Rect outer, Rect inner, PointF pf) {
        return pointInRing(outer, inner,
                new Point(Math.round(pf.x), Math.round(pf.y)));
    }

    public static boolean pointInRing(Rect outer, Rect inner, Point point) {
        // Rect.contains includes left and top but not right and bottom, and is false for an empty
        // rect, so an empty inner leaves the whole outer rect as the ring.
        return outer.contains(point.x, point.y)
                && !inner.contains(point.x, point.y);
    }

    public static int resolveTouchHit(FrameItem item,
            float touchX, float touchY, Rect viewRect, Rect totalComputeRect,
            Rect cropRect, int edgeTouchSlop, int totalWidth, int totalHeight,
            int sysBarHeight, int maxHeightMargin) {
        // Priority order: edges of cropRect within the slop, then the frame margin band around
        // totalComputeRect, then inside viewRect, else 1.
        int 优先级 = getHitFlags(touchX, touchY, cropRect, edgeTouchSlop);
        if (优先级 != 1) {
            return 优先级;
        }
        // totalComputeRect is passed on as the region rect that the margin test works around.
        优先级 = 中优先级(item, touchX, touchY, viewRect, totalComputeRect,
                totalWidth, totalHeight, sysBarHeight, maxHeightMargin);
        if (优先级 != 1) {
            return 优先级;
        }
        return addInsideFlags(优先级, touchX, touchY, viewRect);
    }

    private static int 中优先级(FrameItem item,
            float touchX, float touchY, Rect viewRect, Rect cropRect,
            int totalWidth, int totalHeight, int sysBarHeight,
            int maxHeightMargin) {
        // Default items use a band as thick as sysBarHeight; other items get their band from
        // isPointInCropArea.
        boolean inRegion = item.isDefault()
                ? isPointInMargin(sysBarHeight, cropRect, touchX, touchY,
                        totalWidth, totalHeight)
                : isPointInCropArea(item, cropRect, touchX, touchY,
                        totalWidth, totalHeight, maxHeightMargin);
        if (!inRegion) {
            return 1;
        }
        // pick the edge of viewRect nearest to the touch point
        float toLeft = Math.abs(touchX - viewRect.left);
        float toRight = Math.abs(touchX - viewRect.right);
        float toTop = Math.abs(touchY - viewRect.top);
        float toBottom = Math.abs(touchY - viewRect.bottom);
        float nearest = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
        int edge = 1;
        // Ties go to left, then right, then top, then bottom. E.g. touch (5,50) in (0,0,100,100):
        // toLeft 5, toTop 50, toBottom 50, so 0x200001. Every code keeps bit 1, and each differs
        // from 1, so resolveTouchHit returns it.
        if (Float.compare(toLeft, nearest) == 0) {
            edge = 0x200001;
        } else if (Float.compare(toRight, nearest) == 0) {
            edge = 0x400001;
        } else if (Float.compare(toTop, nearest) == 0) {
            edge = 0x800001;
        } else if (Float.compare(toBottom, nearest) == 0) {
            edge = 0x1000001;
        }
        return edge;
    }

    private static int getHitFlags(float touchX, float touchY,
            Rect touchRegion, int edgeTouchSlop) {
        // Starting from 1 means a result of exactly 1 tells the caller no edge was within the
        // slop.
        return addEdgeFlags(1, touchX, touchY, touchRegion,
                edgeTouchSlop);
    }

    private static int addInsideFlags(int edge, float touchX,
            float touchY, Rect viewRect) {
        if (1 != edge) {
            return edge;
        }
        // Inside viewRect gives 32, the move code that dragCropEdge checks with hasMoveFlag.
        return viewRect.contains(
                Math.round(touchX), Math.round(touchY)) ? 32 : edge;
    }

    // edge flags: 2 left, 4 right, 8 top, 0x10 bottom
    private static int addEdgeFlags(
            int edge, float touchX, float touchY, Rect viewRect, int edgeTouchSlop) {
        int left = viewRect.left;
        int top = viewRect.top;
        int right = viewRect.right;
        int bottom = viewRect.bottom;

        // The band along an edge runs past the ends by the slop, so near a corner both an x bit
        // and a y bit can be set.
        boolean yHit = touchY >= (top - edgeTouchSlop)
                && touchY < (bottom + edgeTouchSlop);
        boolean xHit = touchX >= (left - edgeTouchSlop)
                && touchX < (right + edgeTouchSlop);
        // E.g. rect (100,100,400,400), slop 30, touch (110,250): |100 - 110| = 10 < 30 and yHit
        // holds, so the result is 1 | 2 = 3. If the rect is narrower than twice the slop, both
        // left and right can be set.
        if (Math.abs(left - touchX) < edgeTouchSlop && yHit) {
            edge = edge | 2;
        }
        if (Math.abs(right - touchX) < edgeTouchSlop && yHit) {
            edge = edge | 4;
        }
        if (Math.abs(top - touchY) < edgeTouchSlop && xHit) {
            edge = edge | 8;
        }
        if (Math.abs(bottom - touchY) < edgeTouchSlop && xHit) {
            edge = edge | 0x10;
        }
        return edge;
    }

    public static void nudgeRectIntoBounds(float dx, float dy, Rect displayRect,
            Rect cropRect) {
        Rect temp = obtainScratchRect();
        temp.set(cropRect);
        // 移动裁剪框
        cropRect.offset(Math.round(dx), Math.round(dy));
        // Left and top are clamped first, then right and bottom, so a box larger than displayRect
        // ends up aligned to the right and bottom. E.g. display right 1000, box 900..1000 with dx
        // 50 goes to 950..1050, then adjX = -50 brings it back to 900..1000.
        int adjX = Math.max(0, displayRect.left - cropRect.left);
        int adjY = Math.max(0, displayRect.top - cropRect.top);
        cropRect.offset(adjX, adjY);
        adjX = Math.min(0, displayRect.right - cropRect.right);
        adjY = Math.min(0, displayRect.bottom - cropRect.bottom);
        cropRect.offset(adjX, adjY);
        temp.union(cropRect);
        temp.inset(-100, -100);
    }

    public static Rect obtainScratchRect() {
        // Returns the same object each time, emptied, so earlier results are lost.
        if (null == scratchRect) {
            scratchRect = new Rect();
        } else {
            scratchRect.setEmpty();
        }
        return scratchRect;
    }

    public static void adjustCropBox(boolean isCorner,
            float dx, float dy, Rect displayRect, Rect cropRect,
            RectF scratchRectF, float realCropRatio, int minEdge) {
        // realCropRatio is width over height, and dx decides when it is nonzero: ratio 1.5 and dx
        // 6 give dy 4. Only when dx is 0 does dy set dx.
        if (0 != dx) {
            dy = dx / realCropRatio;
        } else if (0 != dy){
            dx = dy * realCropRatio;
        }
        // Growth that would make the box reach the display width or height is dropped on that
        // axis.
        if (dx > 0 && scratchRectF.width() + dx * 2 >= displayRect.width()) {
            dx = 0;
        }
        if (dy > 0 && scratchRectF.height() + dy * 2 >= displayRect.height()) {
            dy = 0;
        }
        // A zero on either axis cancels the whole step so the ratio is not broken. This holds for
        // corner and edge drags alike.
        if (MathUtils.isNearlyEqual(0, dx) || MathUtils.isNearlyEqual(0, dy)) {
            dx = 0;
            dy = 0;
        }
        // Negative inset grows each side, so width changes by 2 * dx and height by 2 * dy around a
        // fixed center.
        scratchRectF.inset(-dx, -dy);
        float minEdgeW;
        float minEdgeH;
        // The longer side gets the minimum: ratio 2 with minEdge 270 gives 270 x 135; ratio 0.5
        // gives 135 x 270.
        if (realCropRatio > 1) {
            minEdgeW = minEdge;
            minEdgeH = minEdgeW / realCropRatio;
        } else {
            minEdgeH = minEdge;
            minEdgeW = minEdgeH * realCropRatio;
        }
        //width inset fix
        if (scratchRectF.width() <= minEdgeW) {
            scratchRectF.inset(-(minEdgeW - scratchRectF.width()) / 2,
                    0);
        }
        //height inset fix
        if (scratchRectF.height() <= minEdgeH) {
            scratchRectF.inset(0,
                    -(minEdgeH - scratchRectF.height()) / 2);
        }
        // left
        if (scratchRectF.left < displayRect.left) {
            scratchRectF.offset(displayRect.left - scratchRectF.left, 0);
        } else if (scratchRectF.right > displayRect.right) {
            scratchRectF.offset(-(scratchRectF.right - displayRect.right), 0);
        }
        // top
        if (scratchRectF.top < displayRect.top) {
            scratchRectF.offset(0, displayRect.top - scratchRectF.top);
        } else if (scratchRectF.bottom > displayRect.bottom) {
            scratchRectF.offset(0, -(scratchRectF.bottom - displayRect.bottom));
        }
        // Rounding happens once, at the end, so float steps do not build up error in cropRect.
        cropRect.set(Math.round(scratchRectF.left), Math.round(scratchRectF.top),
                Math.round(scratchRectF.right), Math.round(scratchRectF.bottom));
    }

    public static Rect cropToAspect(
            int aspectWidth, int aspectHeight, Rect outer) {
        // Both ratios are width over height and decide which branch runs; outer must have nonzero
        // height.
        float ratioShadow = outer.width() / (float) outer.height();
        float ratioFrame = aspectWidth / (float) aspectHeight;
        int top = 0;
        if (ratioShadow >= ratioFrame) {
            // E.g. aspect 1000x800 (1.25), outer (100,200,600,400) (2.5): appH = 250, expectedTop
            // = -50, so appH becomes 200, left = 0, and the result is (0,0,1000,600).
            int appH = Math.max((aspectWidth - outer.width()) / 2, 0);
            int expectedTop = outer.top - appH;
            int left;
            if (expectedTop < 0) {
                appH = outer.top;
                left = Math.max(outer.left - appH, 0);
            } else {
                top = expectedTop;
                left = 0;
            }
            return new Rect(left, top, aspectWidth,
                    Math.min(outer.bottom + appH, aspectHeight));
        } else {
            // Narrower case: the rect keeps the full aspectHeight at the bottom and grows left and
            // right by appW, which is cut to outer.left if it would go below zero.
            int appW = Math.max((aspectHeight - outer.height()) / 2, 0);
            int left = outer.left - appW;
            if (left < 0) {
                appW = outer.left;
                top = Math.max(outer.top - appW, 0);
                left = 0;
            }
            return new Rect(left, top,
                    Math.min(outer.right + appW, aspectWidth), aspectHeight);
        }
    }

    public static boolean pointInsideExcluding(
            Point point, Rect area, Rect excludingRegion) {
        // Same test as pointInRing: inside area, outside excludingRegion.
        return area.contains(point.x, point.y)
                && !excludingRegion.contains(point.x, point.y);
    }

    public static boolean bothPointsInRect(
            Rect rect, PointF pf0, PointF pf1) {
        return pointInRect(rect, pf0) && pointInRect(rect, pf1);
    }

    private static boolean pointInRect(Rect rect, PointF pf) {
        // A null point counts as outside.
        if (null == pf) {
            return false;
        }
        return rect.contains(Math.round(pf.x), Math.round(pf.y));
    }

    public static boolean isPointInCropArea(FrameItem item,
            Rect rect, float x, float y, int totalWidth, int totalHeight, int maxHeightMargin) {
        // The first type that matches decides the band thickness: sub-types use the primary
        // height, resource frames the margin, then isHuaka items the blur height; any other item
        // never hits.
        if (item.hasSubTypes()) {
            return isPointInMargin(item.getPrimaryHeight(), rect, x, y,
                    totalWidth, totalHeight);
        }
        if (item.hasResIds()) {
            int marginPx = item.getMarginPx();
            if (item.isHollowResource()) {
                // Hollow resources test a band around rect grown by maxHeightMargin.
                Rect curRect = new Rect();
                expandRect(curRect, rect, maxHeightMargin);
                return isPointInMargin(marginPx, curRect, x, y,
                        totalWidth, totalHeight);
            } else {
                return isPointInMargin(marginPx, rect, x, y,
                        totalWidth, totalHeight);
            }
        }
        if (item.isHuaka()) {
            return isPointInMargin(item.getBlurHeight(), rect, x, y,
                    totalWidth, totalHeight);
        }
        return false;
    }

    private static boolean
    isPointInMargin(int markHeight, Rect rect,
            float pointX, float pointY, int totalWidth, int totalHeight) {
        int intX = Math.round(pointX);
        int intY = Math.round(pointY);
        // If clampMinSize raises the thickness, the band is widened both ways: markHeight 20
        // clamped to 48 gives deltaOffset 14, so the band runs from 14 inside rect to 34 outside
        // it, 48 in all.
        int minctrlSize = UiUtils.clampMinSize(markHeight);
        if (minctrlSize > markHeight) {
            int deltaOffset = (minctrlSize - markHeight) / 2;
            // shrinkRect returns the shared scratch rect; it is used at once, before another
            // scratch call.
            Rect inner = shrinkRect(rect, deltaOffset);
            Rect outer = new Rect();
            expandRect(outer, rect, minctrlSize - deltaOffset);
            return outer.contains(intX, intY)
                    && !inner.contains(intX, intY);
        } else {
            // Here the outer rect is clipped to 0..totalWidth by 0..totalHeight, and the band's
            // inner edge is rect itself.
            Rect outer = expandRectWithin(
                    rect, markHeight, new int[][]
                            {{totalWidth, totalHeight}}[0]);
            return outer.contains(intX, intY)
                    && !rect.contains(intX, intY);
        }
    }

    public static void expandRect(Rect out, Rect oRect, int deltaOffset) {
        // All four values are read before set, so out and oRect may be the same Rect; a negative
        // delta shrinks it.
        out.set(oRect.left - deltaOffset, oRect.top - deltaOffset,
                oRect.right + deltaOffset, oRect.bottom + deltaOffset);
    }

    /**
     * Positive dx/dy shrink the rect.
     */
    public static void insetRectXY(Rect out, Rect oRect, int  dx, int dy) {
        // Negative dx or dy grow the rect; out and oRect may be the same object.
        out.set(oRect.left + dx, oRect.top + dy,
                oRect.right - dx, oRect.bottom - dy);
    }

    public static void insetRectInto(Rect out, Rect oRect, int  offset) {
        out.set(oRect.left + offset, oRect.top + offset,
                oRect.right - offset, oRect.bottom - offset);
    }

    public static void scaleRectFromCenter(Rect bound, Rect target, float scale) {
        // Size is capped by bound's size, but the rect is not moved into bound. E.g. 100x60
        // centered at (50,30), scale 1.5, bound 120x200: 150x90 caps to 120x90, giving
        // (-10,-15,110,75).
        int potentialWidth = Math.round(target.width() * scale);
        int potentialHeight = Math.round(target.height() * scale);
        int newWidth = Math.min(potentialWidth, bound.width());
        int newHeight = Math.min(potentialHeight, bound.height());
        int centerX = target.centerX();
        int centerY = target.centerY();
        // Integer halves drop a pixel from odd sizes.
        int halfWidth = newWidth / 2;
        int halfHeight = newHeight / 2;
        target.left = centerX - halfWidth;
        target.top = centerY - halfHeight;
        target.right = centerX + halfWidth;
        target.bottom = centerY + halfHeight;
    }


    public static boolean computeCropRect(SavingSize savingSize,
            float min, FrameItem frameItem,
            Rect optimalRegion, Rect paddingRect,
            Rect tempRect, Rect cropRect, int viewHeight,
            int totalWidth, int totalHeight, int maxHeightMargin) {
        if (isSizeEmpty(savingSize)) {
            return false;
        }

        // Stored in saved-layout pixels, mapped below to a view of screen width by viewHeight.
        int layoutHeight = savingSize.wholeHeight;
        int layoutWidth = savingSize.wholeWidth;

        if (layoutWidth < 1 || layoutHeight < 1) {
            return false;
        }

        Rect compoundRect = savingSize.photoRect;
        float vWScale = (float) UiUtils.screenWidth / layoutWidth;
        float vHScale = (float) viewHeight / layoutHeight;
        // Centers are taken before photoRect is rewritten below; that rewrite changes
        // savingSize.photoRect in place.
        int originRectCenterX = (int) (compoundRect.centerX() * vWScale);
        int originRectCenterY = (int) (compoundRect.centerY() * vHScale);
        compoundRect.set((int) (compoundRect.left * vWScale),
                (int) (compoundRect.top * vHScale),
                (int) (compoundRect.right * vWScale),
                (int) (compoundRect.bottom * vHScale));

        int minMargin = UiUtils.dpToPxInt(25);

        // crop-size
        int availableWidth = Math.min(originRectCenterX - minMargin,
                UiUtils.screenWidth - minMargin - originRectCenterX);
        int availableHeight = Math.min(originRectCenterY - minMargin,
                viewHeight - minMargin - originRectCenterY);
        float boundsRatio = compoundRect.width() * compoundRect.height();

        // min is width over height, and the box keeps the photo's area: 400x300 (area 120000) with
        // min 1.5 gives h = ceil(sqrt(80000)) = 283 and w = ceil(sqrt(180000)) = 425.
        int roughOptimalHeight = (int) Math.ceil(Math.sqrt(boundsRatio / min));
        int roughOptimalWidth = (int) Math.ceil(Math.sqrt(boundsRatio * min));

        int optimalWidth;
        int optimalHeight;
        if (roughOptimalHeight > availableHeight * 2) {
            optimalHeight = availableHeight * 2;
            optimalWidth = (int) Math.ceil(optimalHeight * min);
        } else {
            optimalHeight = roughOptimalHeight;
            optimalWidth = roughOptimalWidth;
        }

        // Width is capped after height, so the last cap applied sets the size, with the other side
        // derived from min.
        if (optimalWidth > availableWidth * 2) {
            optimalWidth = availableWidth * 2;
            optimalHeight = (int) Math.ceil(optimalWidth / min);
        }

        // The minimum is applied after the caps, so a small photo near a screen edge can still get
        // a box longer than the room around it.
        if (optimalWidth >= optimalHeight
                && optimalWidth < CropGeometry.minEdge) {
            optimalWidth = CropGeometry.minEdge;
            optimalHeight = (int) Math.ceil(optimalWidth / min);
        }

        if (optimalHeight > optimalWidth
                && optimalHeight < CropGeometry.minEdge) {
            optimalHeight = CropGeometry.minEdge;
            optimalWidth = (int) Math.ceil(optimalHeight * min);
        }

        // Hollow frames pull every side in by maxHeightMargin; layoutCropRects grows it back out.
        int cropMarginPadding =
                frameItem.isHollowResource() ? maxHeightMargin : 0;
        cropRect.set(
                originRectCenterX - (optimalWidth / 2) + cropMarginPadding,
                originRectCenterY - (optimalHeight / 2) + cropMarginPadding,
                originRectCenterX + (optimalWidth / 2) - cropMarginPadding,
                originRectCenterY + (optimalHeight / 2) - cropMarginPadding);

        // Rects are laid out and true is returned only when the box is smaller than the screen on
        // both axes.
        if (cropRect.width() < UiUtils.screenWidth
                && cropRect.height() < UiUtils.screenHeight) {
            layoutCropRects(frameItem, optimalRegion,
                    paddingRect, tempRect, cropRect,
                    totalWidth, totalHeight, maxHeightMargin);
            return true;
        }
        return false;
    }

    public static void layoutCropRects(FrameItem item,
            Rect optimalRegion, Rect paddingRect, Rect tempRect,
            Rect cropRect, int totalWidth, int totalHeight, int maxHeightMargin) {
        // Hollow frames skip the sysBar step, since computeCropRect already pulled the crop in by
        // maxHeightMargin.
        if (item.isHollowResource()) {
            tempRect.set(cropRect);
            expandRect(paddingRect, tempRect, totalHeight);
            expandRect(optimalRegion, paddingRect, totalWidth);
        } else {
            layoutRects(optimalRegion, paddingRect, tempRect,
                    cropRect, totalWidth, totalHeight, maxHeightMargin);
        }
    }

    public static void layoutRects(Rect optimal, Rect padding, Rect temp,
            Rect crop, int totalWidth, int totalHeight, int sysBarHeight) {
        // Three nested rings: crop grows by sysBarHeight to temp, then by totalHeight to padding,
        // then by totalWidth to optimal. layoutCropRects passes maxHeightMargin as sysBarHeight.
        expandRect(temp, crop, sysBarHeight);
        expandRect(padding, temp, totalHeight);
        expandRect(optimal, padding, totalWidth);
    }

    public static boolean isSizeEmpty(SavingSize savingSize) {
        // Null counts as empty, so later code can read photoRect.
        return null == savingSize
                || UiUtils.isEmptyRect(savingSize.photoRect);
    }

    public static boolean hasMoveFlag(int edge) {
        // 0x20 is the inside code 32.
        return (edge & 0x20) != 0;
    }

    public static boolean hasCornerFlags(int edge) {
        // Mask of the four corner bits 0x200000, 0x400000, 0x800000, 0x1000000.
        return (edge & 0x1e00000) != 0;
    }

    public static boolean hasEdgeFlags(int edge) {
        // Mask of the edge bits 2, 4, 8, 0x10; neither 32 nor the corner codes match it.
        return (edge & 0x1e) != 0;
    }

    private static boolean isSpecialCode(int edge) {
        // The two-pointer codes from getTouchAction.
        return edge == 32768
                || edge == 64;
    }

}

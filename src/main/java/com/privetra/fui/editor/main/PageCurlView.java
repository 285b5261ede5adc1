/*
 * Draws a frame's photo with one corner curled toward the touch point. A DOWN inside frameRect
 * picks the nearest corner, and DOWN and MOVE update touchPoint. Each onDraw runs computeCurve to
 * derive two quadratic curves and the fold angle, then paints the flat page, the shadows and a
 * mirrored, brightened back face from those shared points and paths. Each image id has a
 * FrameCanvasState in paramStore's cache, created on first use from the previous image's state,
 * and every step reads it through getParam. setup() must run before any touch or draw.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.privetra.fui.bz.callback.BooleanChecker;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;

/**
 * 描述：翻开的页面。
 */
public class PageCurlView extends View implements BooleanChecker {

    /**
     * Uri per image id, filled by setImageUri and attached to the state by getOrCreateParam on
     * every lookup; entries are only ever added, never removed.
     */
    private final Map<Integer, Uri> uris = new HashMap<>();
    /**
     * Holds the per-image FrameCanvasState cache, a SparseArray keyed by image id, and the context
     * used to build new entries.
     */
    private FrameStateCache paramStore;

    private int cornerX = 0; // 页角横坐标
    private int cornerY = 0; // 页角纵坐标
    /**
     * Set by any event inside the frame rectangle and cleared only in resetTouchPoint.
     */
    private boolean dragging; // 是否正处于拖动页角的过程中。

    /**
     * Drag point in view coordinates; every curve point in computeCurve is derived from it and the
     * corner.
     */
    private PointF touchPoint;
    private float foldAngle; // 弯角1 水平弯角角度
    private Path pagePath;
    private Path shadowPath;

    /**
     * True for the bottom-left and top-right corners; it selects the gradient side and direction
     * in every shadow step.
     */
    private boolean horizontalFold; // 是否水平弯角。

    private GradientDrawable shadowDrawable;
    /**
     * Set in computeCurve to fifty times the frame diagonal, so gradient bounds anchored at a
     * curve point reach far past the frame after rotation. A local of the same name in
     * drawCurlShadow hides it.
     */
    private float shadowLength; // 阴影的长度
    private PointF bottomAnchor; // 贝塞尔曲线1 的起点
    private PointF bottomControl; // 贝塞尔曲线1 的控制点
    private PointF bottomCurveMid; // 贝塞尔曲线1 的中点
    private PointF bottomCross; // 贝塞尔曲线1 的终点：拖动点和控制点连线与两起点连线的交点
    private PointF sideAnchor; // 贝塞尔曲线2 在页边上的端点
    private PointF sideControl; // 贝塞尔曲线2 的控制点
    private PointF sideCurveMid; // 贝塞尔曲线2 的中点
    private PointF sideCross; // 贝塞尔曲线2 的另一端点：拖动点和控制点连线与两起点连线的交点
    private ColorMatrixColorFilter pageFilter;
    /**
     * Key of the current image's state. It defaults to 0, so the first getParam before any
     * setImageUri creates the key-0 entry that createParam later copies.
     */
    private int imageId;
    /**
     * Id that was current before the last setImageUri; getOrCreateParam builds a new entry from
     * its state.
     */
    private int previousImageId;

    public PageCurlView(Context context) {
        this(context, null);
    }

    public PageCurlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the state cache is created here. Points, paths, the gradient and the filter stay null
     * until setup() runs, so setup() must be called before the view is touched or drawn.
     */
    public PageCurlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paramStore = new FrameStateCache(getContext());
    }

    protected void setup() {
        allocatePoints();

        pagePath = new Path();
        shadowPath = new Path();

        shadowDrawable = new GradientDrawable();
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 颜色变亮
        float[] colorMatrix = {
                0.955f, 0, 0, 0, 80.0f,
                0, 0.955f, 0, 0, 80.0f,
                0, 0, 0.955f, 0, 80.0f,
                0, 0, 0, 0.200f, 0
        };
        // Each RGB channel becomes 0.955·v + 80 and alpha becomes 0.2·a, clamped to 0–255. White
        // stays 255 (323.5 clamps), black becomes 80, and full alpha 255 drops to 51.
        pageFilter = new ColorMatrixColorFilter(new ColorMatrix(colorMatrix));

        // Starts the drag point at (0.01, 0.01). cancelDragIfActive moves it next to the corner
        // only if dragging is already true, which it is not on a freshly built view.
        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;
        cancelDragIfActive();
    }

    private void allocatePoints() {
        touchPoint = new PointF();

        bottomAnchor = new PointF();
        bottomControl = new PointF();
        bottomCurveMid = new PointF();
        bottomCross = new PointF();

        sideAnchor = new PointF();
        sideControl = new PointF();
        sideCurveMid = new PointF();
        sideCross = new PointF();
    }

    /**
     * 根据按下的位置选取离它最近的页角。
     */
    private void updateCorner(float x, float y) {
        // Splits the frame at its integer midlines, and a point exactly on a midline goes to the
        // left or top corner. For example, with left 0 and width 100, x = 50 gives 50 <= 50, so
        // cornerX = left.
        FrameCanvasState param = getParam();
        if (x <= param.frameRect.width() / 2 + param.frameRect.left) {
            cornerX = param.frameRect.left;
        } else {
            cornerX = param.frameRect.right;
        }
        if (y <= param.frameRect.height() / 2 + param.frameRect.top) {
            cornerY = param.frameRect.top;
        } else {
            cornerY = param.frameRect.bottom;
        }
        // Bottom-left and top-right give a horizontal fold; top-left and bottom-right do not.
        horizontalFold = cornerX == param.frameRect.left && cornerY == param.frameRect.bottom
                || cornerX == param.frameRect.right && cornerY == param.frameRect.top;
    }

    /**
     * Only View's own state is saved; the corner, touch point and drag flag are not kept across
     * recreation.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * 不断获取用户的手势，并更新拖动点 touchPoint 的坐标，然后重绘视图。
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        FrameCanvasState param = getParam();
        FrameItem frame = param.frame;
        // With no frame, or a frame that is not a curve, the event goes straight to View: nothing
        // moves and the hardware layer is left alone.
        if (isFrameInactive(frame)) {
            return super.onTouchEvent(motionEvent);
        }
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        // Coordinates are rounded for the integer Rect test. Events outside the frame still reach
        // the layer toggling below.
        if (param.frameRect.contains(Math.round(x), Math.round(y))) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The corner must be chosen before the next draw reads cornerX and cornerY.
                // postInvalidate only schedules that draw, so setting touchPoint right after it
                // still takes effect.
                updateCorner(x, y);
                postInvalidate();
                updateTouchPoint(motionEvent);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                updateTouchPoint(motionEvent);
                postInvalidate();
            }

            // Any event inside the frame marks a drag, UP included, which lets cancelDragIfActive
            // later snap touchPoint back.
            dragging = true;
        }

        // The hardware layer is requested on DOWN and dropped on UP, whether or not the event fell
        // inside the frame; check may refuse the request.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                check(true);
                break;
            case MotionEvent.ACTION_UP:
                check(false);
                break;
            default:
                break;
        }

        return super.onTouchEvent(motionEvent);
    }

    private boolean isFrameInactive(FrameItem frame) {
        return frame == null || !frame.isCurve();
    }

    /**
     * 描述：更新拖动点的坐标。
     */
    private boolean updateTouchPoint(MotionEvent motionEvent) {
        touchPoint.x = motionEvent.getX();
        touchPoint.y = motionEvent.getY();
        return true;
    }


    /**
     * 计算两条贝塞尔曲线的起点、控制点、终点和中点，以及弯角的角度。
     * 第一条曲线：起点 bottomAnchor，控制点 bottomControl，终点 bottomCross
     * 第二条曲线：起点 sideCross，控制点 sideControl，终点 sideAnchor
     */
    private boolean computeCurve() {
        FrameCanvasState param = getParam();
        // The 50× diagonal makes shadowLength far longer than the frame, so rotated gradient
        // rectangles still span it.
        shadowLength = (float) Math.hypot(param.frameRect.width(), param.frameRect.height()) * 50;
        // (bottomControl_x, bottomControl_y) is the midpoint between touchPoint and the corner;
        // the fold line is the perpendicular bisector through it.
        final float bottomControl_x = (touchPoint.x + cornerX) / 2;
        final float bottomControl_y = (touchPoint.y + cornerY) / 2;
        // This is where the bisector crosses the corner's horizontal edge line. Example: corner
        // (100, 100) and touch (60, 80) give midpoint (80, 90) and x = 80 − 10²/20 = 75.
        this.bottomControl.x = bottomControl_x - (cornerY - bottomControl_y) * (cornerY - bottomControl_y) / (cornerX - bottomControl_x);
        this.bottomControl.y = cornerY;
        // The curve starts half the corner-to-control distance beyond the control point: 75 − (100
        // − 75)/2 = 62.5 in the example.
        bottomAnchor.x = this.bottomControl.x - (cornerX - this.bottomControl.x) / 2;
        this.bottomAnchor.y = cornerY;
        // 根据过点 mBottomAnchor 和 mBottomControl 的斜率公式推算。
        sideControl.y = bottomControl_y - (cornerX - bottomControl_x) * (cornerX - bottomControl_x)
                / (cornerY - bottomControl_y);
        // The same bisector on the corner's vertical edge line gives 90 − 20²/10 = 50 in the
        // example, so sideAnchor.y = 50 − (100 − 50)/2 = 25. A touchPoint sharing the corner's x
        // or y would make a denominator here or above zero.
        sideControl.x = cornerX;
        this.sideAnchor.x = cornerX;
        sideAnchor.y = sideControl.y - (cornerY - this.sideControl.y) / 2;

        // The field references are replaced by the points these calls return.
        bottomCross = GeometryUtils.lineIntersection(touchPoint, bottomControl, bottomAnchor, sideAnchor);
        sideCross = GeometryUtils.lineIntersection(touchPoint, sideControl, bottomAnchor, sideAnchor);

        // 二次贝塞尔曲线在 t=0.5 处的点：(起点 + 2 * 控制点 + 终点) / 4
        bottomCurveMid.x = (bottomAnchor.x + 2 * bottomControl.x + bottomCross.x) / 4;
        bottomCurveMid.y = (2 * bottomControl.y + bottomAnchor.y + bottomCross.y) / 4;
        sideCurveMid.x = (sideAnchor.x + 2 * this.sideControl.x + sideCross.x) / 4;
        sideCurveMid.y = (2 * this.sideControl.y + sideAnchor.y + sideCross.y) / 4;

        // Angle of the fold direction in degrees; the example gives atan2(−25, −50) ≈ −153.4°.
        // drawFoldShadow and drawBackShade rotate the canvas by it around bottomAnchor.
        foldAngle = (float) Math.toDegrees(Math.atan2(bottomControl.x - cornerX, sideControl.y - cornerY));

        // Always true, so drawCurl never skips its drawing steps.
        return true;
    }

    /**
     * 绘制未翻起部分的页面。
     */
    private void drawPageImage(Canvas canvas, Bitmap curBitmap) {
        // Draws only the page area outside the curled part; the DIFFERENCE clip removes pagePath.
        FrameCanvasState param = getParam();

        // The outline runs along both curves through touchPoint and back to the corner, enclosing
        // the lifted flap. The later steps clip against this same path, so drawPageImage must run
        // first.
        pagePath.reset();

        pagePath.moveTo(bottomAnchor.x, bottomAnchor.y);
        // 以 bottomControl 为控制点，结束点为 bottomCross 的贝塞尔曲线
        pagePath.quadTo(bottomControl.x, bottomControl.y, bottomCross.x, bottomCross.y);
        // 由 touchPoint 画到 sideCross 之间
        pagePath.lineTo(touchPoint.x, touchPoint.y);
        pagePath.lineTo(sideCross.x, sideCross.y);
        pagePath.quadTo(sideControl.x, sideControl.y, sideAnchor.x, sideAnchor.y);
        pagePath.lineTo(cornerX, cornerY);
        pagePath.close();

        // This clip is applied before save(), so it stays in force after the restore below for
        // every later step of drawCurl.
        setDrawingRegionToPhotoRect(canvas);

        canvas.save();

        // 排除翻页
        canvas.clipPath(pagePath, Region.Op.DIFFERENCE);

        if (curBitmap != null && !curBitmap.isRecycled()) {
            Matrix matrixHandle = PaintHelper.obtainMatrix();
            // The matrix maps the bitmap onto frameRect. With a 200×100 bitmap in a 100×50 frame
            // at (10, 20), sx = sy = 2, so pixel (200, 100) goes to (220, 140) and then to (110,
            // 70), the frame's bottom-right.
            float sx = (float) curBitmap.getWidth() / param.frameRect.width();
            float sy = (float) curBitmap.getHeight() / param.frameRect.height();
            matrixHandle.postTranslate(param.frameRect.left * sx, param.frameRect.top * sy);
            matrixHandle.postScale(1 / sx, 1 / sy);
            PaintHelper.drawBitmapWithMatrix(canvas, curBitmap, matrixHandle);
        } else {
            Logger.log("JoeyFui", "error");
        }

        canvas.restore();
    }

    /**
     * 绘制翻起页的阴影。
     */
    private void drawFoldShadow(Canvas canvas) {
        int left;
        int right;
        GradientDrawable.Orientation orientation;
        float f1 = Math.abs(touchPoint.x - cornerX);
        float f2 = Math.abs(touchPoint.y - cornerY);
        // Straight distance from the corner to touchPoint: about 44.7 for the example corner (100,
        // 100) and touch (60, 80), giving a band about 11 px wide.
        float pageWidth = (float) Math.hypot(f1, f2);

        /** 绘制四边形 **/
        shadowPath.reset();
        // Outline from bottomAnchor through both curve midpoints to sideAnchor, closed at the
        // corner. Intersected with pagePath, it limits this shadow to the flap between the anchors
        // and the midpoints.
        shadowPath.moveTo(bottomAnchor.x, bottomAnchor.y);
        shadowPath.lineTo(bottomCurveMid.x, bottomCurveMid.y);
        shadowPath.lineTo(sideCurveMid.x, sideCurveMid.y);
        shadowPath.lineTo(sideAnchor.x, sideAnchor.y);
        shadowPath.lineTo(cornerX, cornerY);
        shadowPath.close();

        // The band lies right of bottomAnchor for horizontal folds and left of it otherwise. The
        // example's bottom-right corner is not horizontal, so left = (int)(62.5 − 11.2) = 51 and
        // right = 62.
        if (horizontalFold) { // 水平翻页
            left = (int) bottomAnchor.x;
            right = (int) (bottomAnchor.x + pageWidth / 4);
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else { // 垂直翻页
            left = (int) (bottomAnchor.x - pageWidth / 4);
            right = (int) bottomAnchor.x;
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        }

        shadowDrawable.setColors(new int[]{0xFF777777, 0x00777777});
        shadowDrawable.setOrientation(orientation);

        canvas.save();

        canvas.clipPath(pagePath);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        // 按弯角旋转画布，使渐变沿折线方向
        canvas.rotate(foldAngle, bottomAnchor.x, bottomAnchor.y);

        // In the rotated canvas the band starts at bottomAnchor.y and runs shadowLength downward.
        shadowDrawable.setBounds(left, (int) bottomAnchor.y,
                right, (int) (shadowLength + bottomAnchor.y));
        shadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 将绘制区域限制在照片区域内。
     */
    private void setDrawingRegionToPhotoRect(Canvas canvas) {
        FrameCanvasState param = getParam();
        // Intersect can only shrink the clip; it grows back only at the enclosing restore.
        canvas.clipRect(param.frameRect, Region.Op.INTERSECT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FrameCanvasState param = getParam();
        drawCurl(canvas, param, 1);
    }

    protected void drawCurl(Canvas canvas, FrameCanvasState param, int resId) {
        // Nothing is drawn for a missing or non-curve frame, matching onTouchEvent's filter.
        if (isFrameInactive(param.frame)) {
            return;
        }
        // This is the paint order: flat page, fold shadow, curl-edge shadows, then the back image
        // and its shade on top. drawBackImage leaves a save open that drawBackShade restores, so
        // the two must stay adjacent and in this order.
        if (computeCurve()) {
            drawPageImage(canvas, param.thumbnail);
            drawFoldShadow(canvas);
            drawCurlShadow(canvas, param.scaledSize);
            drawBackImage(canvas, param.thumbnail);
            drawBackShade(canvas);
        }
    }

    /**
     * 绘制翻页暗面，并恢复 drawBackImage 保存的画布状态。
     */
    private void drawBackShade(Canvas canvas) {
        // The rotation is added inside drawBackImage's open save, so its back-face clip still
        // applies, and the restore at the end undoes both.
        canvas.rotate(foldAngle, bottomAnchor.x, bottomAnchor.y);
        PointF foldCurveMidPoint = new PointF(sideCurveMid.x, sideCurveMid.y);

        // 算出点到直线的距离
        int backWidth = (int) GeometryUtils.pointToLineDistance(foldCurveMidPoint,
                new PointF(bottomCurveMid.x, bottomCurveMid.y),
                new PointF(touchPoint.x, touchPoint.y));

        // min is half the shorter control-to-anchor gap on the two edges. The example gives |62.5
        // − 75|/2 = 6.25 and |25 − 50|/2 = 12.5, so min = 6.25, and the non-horizontal branch
        // gives left = (int)(62.5 − 6.25 − 1) = 55.
        float min = Math.min(
                Math.abs((bottomAnchor.x + bottomControl.x) / 2 - bottomControl.x),
                Math.abs((sideAnchor.y + sideControl.y) / 2 - sideControl.y));
        int left;
        int right;
        GradientDrawable.Orientation orientation;
        if (horizontalFold) {
            right = (int) (bottomAnchor.x + min + 1);
            // The shade is backWidth wide, ending 1 px past min on the right for horizontal folds
            // and starting 1 px before it otherwise.
            left = right - backWidth;
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            left = (int) (bottomAnchor.x - min - 1);
            right = backWidth + left;
            orientation = GradientDrawable.Orientation.RIGHT_LEFT; // 从右向左画渐变
        }

        // 阴影颜色
        shadowDrawable.setColors(new int[]{0x00555555, 0xB0555555});
        shadowDrawable.setOrientation(orientation);
        shadowDrawable.setBounds(left, (int) bottomAnchor.y, right, (int) (bottomAnchor.y + shadowLength));
        shadowDrawable.draw(canvas);
        // Pops the save made in drawBackImage, including after its early return.
        canvas.restore();
    }

    // 绘制翻起页的背面，画布状态由 drawBackShade 恢复。
    private void drawBackImage(Canvas canvas, Bitmap image) {
        FrameCanvasState param = getParam();
        // Reuses shadowPath, whose fold-shadow outline is already drawn; drawCurlShadow resets it
        // again afterwards.
        Path path = shadowPath; // 临时用下
        path.reset();
        path.moveTo(sideCurveMid.x, sideCurveMid.y);
        path.lineTo(bottomCurveMid.x, bottomCurveMid.y);
        path.lineTo(bottomCross.x, bottomCross.y);
        path.lineTo(touchPoint.x, touchPoint.y);
        path.lineTo(sideCross.x, sideCross.y);
        path.close();

        Paint handlePaint = PaintHelper.obtainPaint();
        canvas.save();
        canvas.clipPath(pagePath);

        canvas.clipPath(path, Region.Op.INTERSECT);

        // The early return comes after save(), which drawBackShade's restore still balances.
        if (image == null || image.isRecycled()) {
            return;
        }

        // 求折线方向的三角函数
        float fc = (float) Math.hypot(cornerX - bottomControl.x, sideControl.y - cornerY);
        float splitter = fc;
        float c1 = (cornerX - bottomControl.x);
        float s1 = (sideControl.y - cornerY);
        // (c, s) is the unit direction from bottomControl to sideControl: (25, −50)/55.9 ≈ (0.447,
        // −0.894) in the example.
        float c = c1 / splitter;
        float s = s1 / splitter;

        float sx = (float) image.getWidth() / param.frameRect.width();
        float sy = (float) image.getHeight() / param.frameRect.height();

        // 以折线为轴的镜像矩阵
        float[] values = {0, 0, 0, 0, 0, 0, 0, 0, 1};
        // Entries 0, 1, 3 and 4 form the reflection across that direction. The example gives
        // [[−0.6, −0.8], [−0.8, 0.6]], which maps (0.447, −0.894) to itself. Entries 2 and 5 carry
        // the frame offset in bitmap pixels, as in drawPageImage.
        values[0] = 1 - s * 2 * s;
        float twoC = 2 * c;
        values[1] = s * twoC;
        values[2] = param.frameRect.left * sx;
        values[3] = values[1];
        values[4] = 1 - twoC * c;
        values[5] = param.frameRect.top * sy;

        Matrix matrix = PaintHelper.obtainMatrix();
        matrix.setValues(values);

        // 以 bottomControl 为轴心
        matrix.preTranslate(-(bottomControl.x - param.frameRect.left) * sx,
                -(bottomControl.y - param.frameRect.top) * sy);
        matrix.postTranslate((bottomControl.x - param.frameRect.left) * sx,
                (bottomControl.y - param.frameRect.top) * sy);

        matrix.postScale(1 / sx, 1 / sy);

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        // The filter from setup lightens the mirrored back and makes it mostly transparent.
        handlePaint.setColorFilter(pageFilter);
        PaintHelper.drawBitmapMatrixPaint(canvas, image, matrix, handlePaint);
    }

    /**
     * 描述：绘制卷曲边缘的阴影（包括两条，一条水平翻页，一条垂直翻页）。
     */
    private void drawCurlShadow(Canvas canvas, int defaultWidth) {
        FrameCanvasState param = getParam();
        /* 创建阴影的渐变 */
        double temp;
        // radius comes from param.scaledSize and sets the width of both edge-shadow bands.
        int left, right, radius = defaultWidth;
        float edge;

        // Angle of the bottomControl-to-touchPoint line; the horizontal branch negates the y
        // difference.
        double arc1Degree = horizontalFold ?
                Math.atan2(bottomControl.y - touchPoint.y, touchPoint.x - bottomControl.x)
                : Math.atan2(touchPoint.y - bottomControl.y, touchPoint.x - bottomControl.x);

        // 贝塞尔曲线1 的弧度与45°的差
        double f = Math.PI / 4 - arc1Degree;

        // 折叠的阴影
        double shadowLength = radius * 1.414;

        // (addX, addY) lies that length from touchPoint at angle f. With radius 20, touch (60, 80)
        // and bottomControl (75, 100) on a non-horizontal fold, arc1 ≈ −126.9° and f ≈ 171.9°, so
        // the point is ≈ (32.0, 76.0).
        temp = shadowLength * Math.cos(f);
        temp = touchPoint.x + temp;
        edge = (float) temp;
        float addX = edge;

        if (horizontalFold) { // 水平翻页
            temp = touchPoint.y + shadowLength * Math.sin(f);
        } else {
            temp = touchPoint.y - shadowLength * Math.sin(f);
        }

        edge = (float) temp;
        float addY = edge;


        /** 绘制水平翻页阴影 **/
        shadowPath.reset();
        // This outline from that point through touchPoint, bottomControl and bottomAnchor bounds
        // the shadow beside the bottom curve.
        shadowPath.moveTo(addX, addY);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(bottomControl.x, bottomControl.y);
        shadowPath.lineTo(bottomAnchor.x, bottomAnchor.y);
        shadowPath.close();

        canvas.save();
        // Applied in a separate save, so the DIFFERENCE removes the curled page again for this
        // shadow only.
        canvas.clipPath(pagePath, Region.Op.DIFFERENCE); // 排除翻页
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        setDrawingRegionToPhotoRect(canvas);

        // 阴影颜色渐变
        int[] color = new int[]{0x80333333, 0x00333333};
        GradientDrawable.Orientation orientation;
        if (horizontalFold) { // 水平翻页
            // The band is radius wide with 1 px past bottomControl.x, to the right for horizontal
            // folds and to the left otherwise.
            left = (int) (bottomControl.x - 1);
            right = (int) bottomControl.x + radius;
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else { // 垂直翻页
            left = (int) (bottomControl.x - radius);
            right = (int) bottomControl.x + 1;
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        }

        shadowDrawable.setColors(color);
        shadowDrawable.setOrientation(orientation);

        // 旋转画布，使阴影沿拖动点和控制点的连线
        double degree = Math.atan2(touchPoint.x - bottomControl.x, bottomControl.y - touchPoint.y);

        // Before rotation the band runs upward from bottomControl; rotating by atan2(dx, −dy) of
        // touchPoint minus bottomControl turns it toward touchPoint.
        canvas.rotate((float) Math.toDegrees(degree), bottomControl.x, bottomControl.y);
        shadowDrawable.setBounds(left, (int) (bottomControl.y - this.shadowLength),
                right, (int) bottomControl.y);
        shadowDrawable.draw(canvas);
        canvas.restore();

        /** 绘制垂直翻页阴影 **/
        shadowPath.reset();
        // The same outline with the side curve's control point and anchor bounds the second
        // shadow.
        shadowPath.moveTo(addX, addY);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(sideControl.x, sideControl.y);
        shadowPath.lineTo(sideAnchor.x, sideAnchor.y);
        shadowPath.close();

        canvas.save();

        canvas.clipPath(pagePath, Region.Op.DIFFERENCE); // 排除翻页
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        setDrawingRegionToPhotoRect(canvas);

        int top;
        int bottom;
        GradientDrawable.Orientation orientation2;
        if (horizontalFold) {
            top = (int) (sideControl.y - 1);
            bottom = (int) (sideControl.y + radius);
            orientation2 = GradientDrawable.Orientation.TOP_BOTTOM;
        } else {
            top = (int) (sideControl.y - radius);
            bottom = (int) (sideControl.y + 1);
            orientation2 = GradientDrawable.Orientation.BOTTOM_TOP;
        }

        // The band extends left of sideControl before rotation; this angle of sideControl minus
        // touchPoint turns it toward touchPoint.
        degree = Math.atan2(sideControl.y - touchPoint.y, sideControl.x - touchPoint.x);
        canvas.rotate((float) Math.toDegrees(degree), sideControl.x, sideControl.y);

        float addYY = sideControl.y;
        // dj is measured from the view origin to (sideControl.x, addYY), with addYY lowered by
        // frameRect.bottom when sideControl is above the frame.
        if (addYY < param.frameRect.top) {
            addYY = addYY - param.frameRect.bottom;
        }

        int dj = (int) Math.hypot(sideControl.x, addYY);

        // sideControl.y grows without bound as touchPoint.y nears cornerY, since computeCurve
        // divides by that gap. Once dj passes this.shadowLength, the band is shifted left by dj.
        if (dj > this.shadowLength) {
            shadowDrawable.setBounds((int) (sideControl.x - radius) - dj,
                    top,
                    (int) (sideControl.x + this.shadowLength) - dj,
                    bottom);
        } else { // 否则调整尺寸为阴影长度
            // Otherwise the band spans shadowLength to the left of sideControl.x.
            shadowDrawable.setBounds((int) (sideControl.x - this.shadowLength), top,
                    (int) sideControl.x, bottom);
        }

        shadowDrawable.setOrientation(orientation2); // 从顶部画
        shadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 若正在拖动页角，则复位拖动点。
     */
    protected boolean cancelDragIfActive() {
        // Returns whether a reset happened; a view that never saw a touch inside the frame is left
        // unchanged.
        if (dragging) {
            resetTouchPoint();
            return true;
        }
        return false;
    }

    /**
     * 根据页角的不同来重置拖动点的坐标。
     */
    private void resetTouchPoint() {
        // The 0.09 offset keeps touchPoint off the corner's own x and y, so the divisions in
        // computeCurve stay non-zero.
        touchPoint.x = cornerX - 0.09f;
        touchPoint.y = cornerY - 0.09f;
        dragging = false;
        postInvalidate();
    }

    /**
     * 按需开启或关闭硬件加速层。
     */
    @Override
    public boolean check(boolean flag) {
        FrameCanvasState param = getParam();
        FrameItem frame = param.frame;
        // Only turning the layer on is refused, and only for a special frame; turning it off
        // always goes through and returns true.
        if (flag && (frame != null && frame.isSpecial())) {
            return false;
        }
        UiUtils.setHardwareLayer(this, flag);
        return true;
    }

    protected boolean hitTest(float xPos, float yPos) {
        return false;
    }

    protected synchronized boolean setImageUri(int imageId, Uri u) {
        // The outgoing id is recorded first so getOrCreateParam can copy its state. Calling twice
        // with one id leaves previousImageId equal to imageId. The result is true when the new id
        // has no cached state yet.
        this.previousImageId = this.imageId;
        this.imageId = imageId;
        uris.put(imageId, u);
        return paramStore.cache.get(imageId) == null;
    }

    protected synchronized SparseArray<FrameCanvasState> getParams() {
        // Returns the cache object itself, so changes by callers alter this view's state.
        return paramStore.cache;
    }

    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        // Collects each entry's index field, which need not equal its key; positions run in
        // ascending key order.
        for (int i = 0; i < paramStore.cache.size(); i++) {
            FrameCanvasState param = paramStore.cache.valueAt(i);
            ids.add(param.index);
        }
        return ids;
    }

    public int getImageId() {
        return imageId;
    }

    protected synchronized FrameCanvasState createParam(int imageId, Uri imageUri) {
        // Returns null on an empty cache. Otherwise the template is the entry under key 0, a key
        // rather than a position, and the new state is not added to the cache.
        if (paramStore.cache.size() < 1) {
            return null;
        }

        FrameCanvasState initialParam = paramStore.cache.get(0);
        FrameCanvasState param = new FrameCanvasState(imageId, initialParam);
        return param.withUri(imageUri);
    }

    protected synchronized boolean hasParam(int imageId) {
        FrameCanvasState param = paramStore.cache.get(imageId);
        return param != null;
    }

    protected synchronized FrameCanvasState getParam() {
        // Every touch and drawing step comes through here, so the current id gets an entry on
        // first use.
        return getOrCreateParam(imageId);
    }

    protected synchronized FrameCanvasState getOrCreateParam(int imageId) {
        // A missing entry is built from the previous image's state, which is null if that id has
        // none, and stored before return. The Uri from uris, possibly null, is attached through
        // withUri on every call.
        FrameCanvasState param = paramStore.cache.get(imageId);
        if (param == null) {
            FrameCanvasState previousParam = paramStore.cache.get(previousImageId);
            param = new FrameCanvasState(paramStore.context, imageId, previousParam);
            paramStore.cache.put(imageId, param);
        }
        return param.withUri(uris.get(imageId));
    }
}

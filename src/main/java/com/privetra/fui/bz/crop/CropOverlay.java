/*
 * Draws and edits a crop region over a CropImageView in one of four shape modes, selected by the
 * integer cropShape: 0 rectangle, 1 oval, 2 polygon held in points around center, and 3 a radial
 * shape held in an ImageFilter. setup must run before drawing or hit testing, because it stores
 * the handler, the image matrix, the crop rectangle and the view bounds, and it starts an
 * asynchronous capture that is blurred and handed back through the handler. Touch input takes two
 * steps: hitTestPoint returns a flag for the part that was touched, and onDrag applies the drag
 * for that flag. onDraw shades everything outside the shape with the blurred capture and draws a
 * dashed border, then reposts this object as a Runnable so that run can advance the dash phase and
 * redraw.
 */
package com.privetra.fui.bz.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;

import com.privetra.fui.R;
import com.privetra.fui.bz.main.draw.PaintHelper;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.bitmap.ImageFilter;
import com.privetra.fui.utils.shape.blur.BlurUtils;
import com.privetra.fui.utils.loglib.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Serves as its own Runnable: each onDraw posts this object to the handler, and run advances
 * dashPhase and invalidates while dashing is true, which keeps the dash animation going until
 * dashing turns false.
 */
class CropOverlay implements Runnable {
    /**
     * Radius of the handle dots.
     */
    private static final int HANDLE_RADIUS = UiUtils.dpToPxInt(2);
    /**
     * Size in dp; setup converts it to pixels as minSize, the smallest width or height
     * resizeCropRect allows.
     */
    private final float smallSize = 8;
    /**
     * Size in dp; setup converts it to pixels as touchTolerance, the grab distance used by every
     * hit test.
     */
    private final float largeSize = 14;
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final Paint cornerPaint = new Paint(); // 四角绘制
    private final float minDistance = 10;
    /**
     * Upper limit on the length of a corner bracket, so brackets on a large crop box stay short.
     */
    private final float maxCornerLength = UiUtils.dpToPxInt(30);
    private final RectF arcRect = new RectF();
    private float strokeWidth;
    /**
     * Guide lines are drawn only when this is 1001; loadStyle replaces the default with the theme
     * value at attribute index 3.
     */
    private int guideStyle = 1001;
    /**
     * setup sets this to 1. Guide lines need a value other than 1, and in handle mode 1001 handles
     * appear only when this is 3.
     */
    private int touchMode = 1;
    private int handleMode = 1001;
    private View view;
    /**
     * A copy of the display matrix taken in setup, so later changes to the caller's matrix do not
     * move the overlay; computeDisplayRect maps cropRect through it.
     */
    Matrix imageMatrix;
    /**
     * The same RectF object that was passed to applyRatio, not a copy; moveCropRect,
     * resizeCropRect and adjustCropRect change it in place, so the caller's rectangle changes with
     * it.
     */
    RectF cropRect; // The rectangle for the cropped region
    /**
     * Set from displayRect in setup; every move, resize and scale of cropRect is clamped to these
     * bounds.
     */
    private RectF viewBounds; // The rectangle for the view region
    /**
     * Computed once in applyRatio from the crop rectangle's width and height at that moment; later
     * resizes keep this ratio only when fixedAspect is true.
     */
    private float aspectRatio; // Define a specific aspect ratio
    /**
     * Screen-space rectangle, rounded to whole pixels, that gets recomputed after every change to
     * cropRect; drawing and the rectangle and oval paths read it.
     */
    Rect displayRect; // The rectangle the cropRect maps to on the display
    private boolean fixedAspect; // Set if cropping uses a fixed aspect ratio
    private int viewWidth;
    private int viewHeight;
    private float touchTolerance;
    private float minSize;
    /**
     * When false, onDraw draws only a plain black rectangle and skips the shade, border animation
     * and handles.
     */
    private boolean locked;
    private int frameColor;
    private boolean drawOval;
    private CropImageView cropView;
    /**
     * Controls the dashed border animation and how long onDraw waits before reposting;
     * refreshState and setEditable overwrite it, and hitTest changes it as well.
     */
    private boolean dashing = true;
    private Handler handler;
    private float dashPhase;
    private int cropShape = UiUtils.normalizeRotation(0);
    /**
     * Vertices of the polygon in view coordinates. It is null until initShape builds it for shape
     * 2, and resetToView sets it back to null so the next init builds it again from the current
     * image bounds.
     */
    private ArrayList<GeometryUtils.AnglePointF> points; // holds the points for an arbitrary polygon
    private float startAngle;
    /**
     * The image's area on screen, taken from the view's translation and image size; polygon and
     * radial edits are kept inside it.
     */
    private RectF imageBounds = new RectF(); // the boundaries of the image to crop
    /**
     * Number of polygon sides; cycleSides steps it through 3 to 10 and then wraps.
     */
    private int sideCount = 6; // polygon's default count
    private PointF center = new PointF(); // centre point of the polygon
    private final int touchRadius = 10; // Radius of the centre mark of the radial shape
    /**
     * tempRect, tempPath and tempMatrix are reused on every draw to avoid allocations, so a value
     * obtained from them is valid only until the next obtain call of the same kind.
     */
    private RectF tempRect;
    private Path tempPath;
    private ImageFilter shape;
    private Matrix tempMatrix;
    private Bitmap bitmap;
    /**
     * Set to true as soon as a capture starts and set back to false by destroy; onDraw draws
     * nothing while it is false.
     */
    private boolean bitmapReady;
    /**
     * Cached mapping from the captured bitmap to the view; computeBitmapMatrix builds it on first
     * use and destroy clears it so a new capture gets a fresh one.
     */
    private Matrix bitmapMatrix;
    private Rect dirtyRect = new Rect();
    /**
     * Incremented by each destroy; an asynchronous capture remembers the value it started with,
     * and a result whose value no longer matches is recycled instead of being used.
     */
    private int loadGeneration;

    public CropOverlay(View view) {
        this.view = view;
        // Reads colour, guide and handle settings from the theme before setup configures the
        // paints that use them.
        loadStyle(view.getContext());
    }

    public ImageFilter getStyle() {
        return shape;
    }

    /**
     * Sets the preferred image shape (i.e. rectangle, oval, polygonal, etc)
     */
    public void setStyle(int shape) {
        // Changing the shape runs initShape again, which for shape 3 creates a new radial filter
        // from the current image bounds.
        cropShape = shape;
        refreshState(cropShape);
    }

    /**
     * Update the state of this library based on the currently chosen image shape.
     */
    private void refreshState(int shape) {
        // Redraws right away only when the animation is off, because while dashing the Runnable
        // loop is already invalidating the view.
        dashing = initShape(shape);
        if (!dashing) view.invalidate();
    }

    /**
     * Initializes the polygonal settings.
     */
    private boolean initShape(int shape) {
        // Returns true except when shape 2 builds a polygon for the first time with no more than
        // two points; if cropView is still null the list stays empty, so the result is false. If
        // points already exists, the polygon is left as it is and the result is true.
        boolean dash = true;
        if (shape == 2) {
            if (points == null) {
                points = new ArrayList<>();
                if (cropView != null) {
                    buildPolygon(imageBounds, points, sideCount);
                }
                // can't use polygonal if not enough points
                dash = points.size() > 2;
            }
        } else if (shape == 3) {
            // Every call with shape 3 replaces the radial filter, which throws away its earlier
            // position, radii and angles.
            this.shape = new ImageFilter(imageBounds);
        }
        return dash;
    }

    /**
     * 自定义：形状
     */
    public int getShape() {
        return cropShape;
    }


    // Sets attributes of the crop view.

    private void loadStyle(Context context) {
        // The theme attribute resolves to a style resource id, and the CropImageView styleable is
        // then read from that style.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.cropImageStyle, typedValue, true);
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.resourceId, R.styleable.CropImageView);
        // indices into R.styleable.CropImageView
        try {
            guideStyle = typedArray.getInt(3, 1001);
            drawOval = typedArray.getBoolean(1, false);
            frameColor = typedArray.getColor(0, 0x33B5E5);
            handleMode = typedArray.getInt(2, 1001);
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    /**
     * Besides storing the size, these values are used by drawShape as the row and column counts of
     * the rectangle's grid.
     */
    void setGrid(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Keeps the caller's RectF as cropRect and derives the aspect ratio from it, for example 400
     * by 300 gives 1.333.
     */
    void applyRatio(RectF cropRect, boolean fixedAspect, int w, int h) {
        this.cropRect = cropRect;
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.fixedAspect = fixedAspect;
        setGrid(w, h);
    }

    // Sets the initial values and paints, then loads the background bitmap
    void setup(Handler handler, Matrix displayMatrix, Rect displayRect,
               RectF pathRect, boolean fixedAspect, CropImageView cropView) {
        // Order matters here: imageBounds needs cropView; applyRatio reuses the viewWidth and
        // viewHeight stored earlier; displayRect needs imageMatrix and cropRect to be set first;
        // and the capture comes last because its result is delivered through the handler.
        this.handler = handler;
        this.imageMatrix = new Matrix(displayMatrix);
        this.cropView = cropView;
        imageBounds = getImageBounds(cropView);
        applyRatio(pathRect, fixedAspect, viewWidth, viewHeight);
        this.viewBounds = new RectF(displayRect);
        this.displayRect = computeDisplayRect();
        shadePaint.setARGB(150, 0, 0, 0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        this.strokeWidth = UiUtils.dpToPx(1.2f);
        cornerPaint.setColor(frameColor);
        cornerPaint.setStrokeWidth(strokeWidth * 1.8f);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeJoin(Paint.Join.ROUND);
        cornerPaint.setAntiAlias(true);
        // 四角、中心颜色
        handlePaint.setColor(frameColor);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        // Both sizes are dp values turned into pixels at this point, so they follow the screen
        // density.
        minSize = UiUtils.dpToPx(smallSize);
        touchTolerance = UiUtils.dpToPx(largeSize);
        touchMode = 1;
        loadBitmapAsync(cropView);
    }


    // Resets the required fields.
    void relayout(CropImageView cropView) {
        // Recomputes image bounds and polygon state for a new layout, then takes a new blurred
        // capture, because the old one no longer matches.
        resetToView(cropView);
        loadBitmapAsync(cropView);
    }

    private void resetToView(CropImageView cropView) {
        imageBounds = getImageBounds(cropView);
        points = null;
        refreshState(cropShape);
    }

    /**
     * destroy runs first, so a capture still in flight carries an old generation and is recycled
     * when it arrives. With no subscribeOn, the capture map runs on the calling thread; only the
     * blur moves to the computation scheduler. The result is posted back to the handler's thread.
     */
    private void loadBitmapAsync(CropImageView cropView) {
        destroy();
        final int generation = loadGeneration;
        cropView.prepareCapture();
        // 异步加载使用效果
        Observable
                .just(cropView)
                .map(this::captureView) // View转换bitmap
                .observeOn(Schedulers.computation())
                .map(this::applyEffect)
                .subscribe(result -> handler.post(() -> deliverBitmap(generation, result)),
                        CropOverlay::logError);
    }

    /**
     * Drops results that belong to a capture started before the last destroy, so only the newest
     * bitmap is kept.
     */
    private void deliverBitmap(int generation, Bitmap result) {
        if (generation == loadGeneration) {
            setBitmap(result);
        } else {
            BitmapUtils.recycleBitmap(result);
        }
    }

    /**
     * 抓取image区域
     */
    private Bitmap captureView(CropImageView cropImageView) {
        // bitmapReady is set before the capture so onDraw starts drawing; the ignore tag is set on
        // the view just before it is drawn into the bitmap.
        bitmapReady = true;
        cropView.invalidate();
        cropImageView.setTag(UiUtils.ViewConstants.ignoreTag);
        return UiUtils.captureViewBitmapArgb(cropImageView);
    }

    /**
     * 加载Blur 效果
     */
    private Bitmap applyEffect(Bitmap bitmap) {
        // The unblurred capture is recycled once the blurred copy exists, so only one bitmap stays
        // in memory.
        Bitmap after = BlurUtils.blurMedium(view.getContext(), bitmap);
        BitmapUtils.recycleBitmap(bitmap);
        return after;
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    private static void logError(Throwable throwable) {
        UiUtils.logThrowable(throwable);
    }

    /**
     * Increases the generation so pending captures get discarded, stops drawing until the next
     * capture, and clears the cached matrix along with the current bitmap.
     */
    public void destroy() {
        loadGeneration++;
        this.bitmapReady = false;
        this.bitmapMatrix = null;
        BitmapUtils.recycleBitmap(bitmap);
    }

    /**
     * Maps bitmap pixels onto the view's drawing rect. The translation is divided by the scale
     * before postScale multiplies it back; for example a left of 100 with scale 4 is translated by
     * 25 and then scaled to 100.
     */
    private Matrix computeBitmapMatrix(View view, Bitmap bitmap) {
        if (bitmapMatrix == null && view != null) {
            Matrix bitmapMatrix = new Matrix();
            Rect viewRect = new Rect();
            view.getDrawingRect(viewRect);
            float widthScale = viewRect.width() / (float) bitmap.getWidth();
            float heightScale = viewRect.height() / (float) bitmap.getHeight();
            bitmapMatrix.postTranslate(viewRect.left / widthScale, viewRect.top / heightScale);
            bitmapMatrix.postScale(widthScale, heightScale);
            this.bitmapMatrix = bitmapMatrix;
        }
        return bitmapMatrix;
    }

    private RectF obtainTempRect() {
        if (tempRect == null) {
            tempRect = new RectF();
        } else {
            tempRect.setEmpty();
        }
        return tempRect;
    }

    private Path obtainTempPath() {
        if (tempPath == null) {
            tempPath = new Path();
        } else {
            tempPath.reset();
        }
        return tempPath;
    }

    private Matrix obtainTempMatrix() {
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        } else {
            tempMatrix.reset();
        }
        return tempMatrix;
    }

    /**
     * Screen bounds of the displayed image: the translation gives the top-left corner, and the
     * image width and height give the far corner.
     */
    private RectF getImageBounds(CropImageView cropView) {
        float left = cropView.getTransX();
        float top = cropView.getTransY();
        float right = left + cropView.getImageW();
        float bottom = top + cropView.getImageH();
        return new RectF(left, top, right, bottom);
    }

    //---------------------------------绘制形状相关Overlay方法

    // Applies a drag to the current shape
    boolean onDrag(int edge, float touchX, float touchY, float lastX, float lastY, float x, float y) {
        // Routes the drag by shape and always returns true, even when the edge flag matches
        // nothing.
        int shape = cropShape;
        // For rectangular and oval shapes
        if (shape == 0 || shape == 1) {
            dragHandle(edge, x, y);
        } else {   // For polygon and radial shapes
            if (shape == 2) {
                dragPoints(edge, x, y, lastX, lastY, touchX, touchY);
            } else if (shape == 3) {
                dragShape(edge, x, y, lastX, lastY);
            }
        }
        return true;
    }


    /**
     * For polygonal crop shape
     */
    private void dragPoints(int edge, float x, float y, float touchX,
                            float touchY, float lastX, float lastY) {
        // Works only on a polygon that has at least three points. For a move (256) the translated
        // points are checked first, and an axis is set to zero when any point would cross that
        // side; for example a point at x 5 with left bound 0 and dx minus 10 gives minus 5, which
        // sets 0x400, so x becomes 0.
        if (cropView != null && points.size() > 2) {
            if (edge == 256) { // Move polygon
                int flag = computeEdgeFlags(points, x, y, -1, 0);
                // outside left or right
                if ((flag & 0x400) != 0 || (flag & 0x800) != 0) {
                    x = 0;
                }
                // outside top or bottom
                if ((flag & 0x1000) != 0 || (flag & 0x2000) != 0) {
                    y = 0;
                }
                for (GeometryUtils.AnglePointF point : points) {
                    point.x += x;
                    point.y += y;
                }
                // Move the center
                center.x += x;
                center.y += y;
                view.invalidate();
            } else if (edge == 512) { // scale the polygon
                // Scale is the ratio of the two distances from the centre, for example 120 divided
                // by 100 gives 1.2. extendPoints multiplies the radius kept in startAngle by it.
                float distance = GeometryUtils.distance(center.x, center.y, touchX, touchY);
                float original = GeometryUtils.distance(center.x, center.y, lastX, lastY);
                float scale = distance / original;
                extendPoints(scale, startAngle);
            }
        }
    }

    /**
     * Handles a drag on the radial shape.
     */
    private void dragShape(int edge, float x, float y, float lastX, float lastY) {
        // Edge flags come from hitTestAngle. Each translation or radius change is clamped against
        // the image bounds first, rotations take the previous and current points, and the centre
        // flag passes only the vertical amount to extend.
        float x_ = x;
        float y_ = y;
        switch (edge) {
            case 1: // nothing hit
                return;
            case 67108864: // 中心滑动
                float[] position = clampDelta(x_, y_);
                shape.move(position[0], position[1]);
                break;
            case 268435456: // 内圆半径
                position = clampDelta(x_, y_);
                // Only the clamped vertical component changes the radius, so horizontal motion has
                // no effect here.
                shape.resizeInner(position[1]);
                break;
            case 134217728: // 外圆半径
                position = clampDelta(x_, y_);
                shape.resizeOuter(position[1]);
                break;
            case 1073741824: // 起始边旋转
                shape.dragRotate(lastX, lastY, x_, y_);
                break;
            case 536870912: // 结束边旋转
                shape.dragRotateOpposite(lastX, lastY, x_, y_);
                break;
            case Integer.MIN_VALUE: // 中心
                shape.extend(y_);
                break;
        }
        // Redraws for every flag except 1, including values that match no case.
        view.invalidate();
    }

    /**
     * 实现：边界范围界定
     */
    private float[] clampDelta(float deltaX, float deltaY) {
        // Each axis is zeroed on its own, and only when the shape's bounds already touch the image
        // bounds on the side it is moving toward. For example, with inner.left equal to
        // outer.left, a deltaX of minus 3 becomes 0 while plus 3 passes through, so the shape can
        // still move away from an edge.
        float[] position = new float[2];
        RectF outer = imageBounds;
        RectF inner = shape.getShiftedBounds(obtainTempPath());
        if (deltaX < 0 && inner.left <= outer.left || deltaX > 0 && inner.right >= outer.right) {
            deltaX = 0;
        }
        if (deltaY < 0 && inner.top <= outer.top || deltaY > 0 && inner.bottom >= outer.bottom) {
            deltaY = 0;
        }
        position[0] = deltaX;
        position[1] = deltaY;
        return position;
    }

    /**
     * 多边形标志
     *
     * @param x：   x轴移动量
     * @param y：   y轴移动量
     * @param zoom：新半径，不大于0时按x,y平移
     * @param angle：旋转角度
     */
    private int computeEdgeFlags(ArrayList<GeometryUtils.AnglePointF> points, float x, float y,
                                 float zoom, float angle) {
        // Works in three ways: a non-zero angle rotates each point about center and ignores x, y
        // and zoom; zoom above 0 places each point at that radius along its own angle; otherwise
        // each point is offset by x and y. Each flag is ORed in, so the result equals 16384 only
        // when all tested points stay inside imageBounds; null points count as inside.
        int flags = 16384; // inside
        // points 无效无法判读
        if (points == null) return flags;
        // 已知边界 提供参考
        RectF bounds = imageBounds;
        double cosR = Math.cos(Math.toRadians(angle));
        double sinR = Math.sin(Math.toRadians(angle));
        for (GeometryUtils.AnglePointF point : points) {
            double targetX, targetY;
            if (angle != 0) {
                targetX = center.x + (point.x - center.x) * cosR - (point.y - center.y) * sinR;
                targetY = center.y + (point.x - center.x) * sinR + (point.y - center.y) * cosR;
            } else {
                targetX = (zoom <= 0) ? point.x + x : center.x + zoom * Math.cos(point
                        .getAngleRadians());
                targetY = (zoom <= 0) ? point.y + y : center.y + zoom * Math.sin(point
                        .getAngleRadians());
            }
            if (targetX > bounds.right) {
                flags |= 0x800;
            } else if (targetX < bounds.left) {
                flags |= 0x400;
            }
            if (targetY > bounds.bottom) {
                flags |= 0x2000;
            } else if (targetY < bounds.top) {
                flags |= 0x1000;
            }
        }
        return flags;
    }

    /**
     * 根据缩放级别调整cropRect
     *
     * @param scale 缩放级别
     */
    void adjustCropRect(float scale) {
        // dx and dy are half the change in width and height. Scale 1.5 on a width of 200 gives dx
        // minus 50, and insetting by minus 50 widens the box to 300; scales below 1 give a
        // positive dx and shrink the box.
        RectF box = new RectF(cropRect);
        float dx = (1 - scale) / 2 * box.width();
        float dy = (1 - scale) / 2 * box.height();
        // Scaling
        if (fixedAspect) { // Limit scaling to dx or dy
            // With a fixed ratio, the vertical step is derived from the horizontal one, so the box
            // keeps its shape.
            if (dx != 0) dy = dx / aspectRatio;
            else if (dy != 0) dx = dy * aspectRatio;
        }
        if (scale > 1) {
            // Makes sure we're not scaling the box outside these base bounds
            if (box.width() + 2 * dx > viewBounds.width()) {
                dx = (viewBounds.width() - box.width()) / 2;
                if (fixedAspect) dy = dx / aspectRatio;
            }
            if (box.height() + 2 * dy > viewBounds.height()) {
                dy = (viewBounds.height() - box.height()) / 2;
                if (fixedAspect) dx = dy * aspectRatio;
            }
        }
        // A negative inset grows the box and a positive inset shrinks it, in both cases around its
        // centre.
        box.inset(dx, dy);
        // Enforces a minimum width of 100 units and a minimum height of 100 or 100 divided by the
        // ratio, growing the box evenly around its centre.
        if (box.width() < 100) { // Take in w > min_size the rectangle
            box.inset(-(100 - box.width()) / 2, 0);
        }
        if (fixedAspect) {
            if (box.height() < 100 / aspectRatio) { // Take in h > min_size the rectangle
                box.inset(0, -(100 / aspectRatio - box.height()) / 2);
            }
        } else {
            if (box.height() < 100) { // Take in h > min_size the rectangle
                box.inset(0, -(100 - box.height()) / 2);
            }
        }
        // Checking the edges after resize
        boolean leftScale = box.left < viewBounds.left && scale > 1;
        boolean rightScale = box.right > viewBounds.right && scale > 1;
        boolean topScale = box.top < viewBounds.top && scale > 1;
        boolean bottomScale = box.bottom > viewBounds.bottom && scale > 1;
        // With a fixed ratio, any overflow reverses the scaling inset, so the box returns to its
        // earlier size and not just its position.
        if (fixedAspect && (leftScale || topScale || rightScale || bottomScale)) {
            // limit aspect ratio scaling box to image bound maintaining aspect ratio
            box.inset(-dx, -dy);
        } else {
            // 边界控制
            if (leftScale && rightScale) {
                box.inset(-dx, 0);
            } else {
                if (leftScale) {
                    box.offset(viewBounds.left - box.left, 0);
                }
                if (rightScale) {
                    box.offset(-(box.right - viewBounds.right), 0);
                }
            }
            if (topScale && bottomScale) {
                box.inset(0, -dy);
            } else {
                if (topScale) {
                    box.offset(0, viewBounds.top - box.top);
                }
                if (bottomScale) {
                    box.offset(0, -(box.bottom - viewBounds.bottom));
                }
            }
        }

        // Changes the caller's rectangle in place, then refreshes the screen rectangle before
        // redrawing.
        cropRect.set(box);
        displayRect = computeDisplayRect();
        view.invalidate();
    }

    /**
     * 间接改变半径 = 按比例缩放，然后修改点
     */
    void extendPoints(float scale, float startAngle) {
        // The startAngle argument is the radius that hitTest stored through getRadius. Each point
        // is moved to the new radius along its own angle, but only when computeEdgeFlags reports
        // that every new position stays inside the image bounds.
        float line = scale * startAngle;
        int flag = computeEdgeFlags(points, 0, 0, line, 0);
        if (flag != 16384) return;
        for (GeometryUtils.AnglePointF point : points) {
            point.x = center.x + (float) (line * Math.cos(point.getAngleRadians()));
            point.y = center.y + (float) (line * Math.sin(point.getAngleRadians()));
        }
        view.invalidate();
    }

    /**
     * Runs only for polygons and may change state while it tests. A touch on the centre moves to
     * the next side count; a touch on a vertex rotates the points by 360 divided by sideCount
     * divided by 10 degrees, which is 6 degrees for six sides. A touch near an edge stores the
     * radius and returns 512, and a touch inside returns 256. Any other touch inside the image
     * sets dashing and redraws.
     */
    private int hitTest(float x, float y) {
        // 多边形检测函数
        if (cropShape == 2 && cropView != null) {
            if (GeometryUtils.isWithinCircle(center, x, y, touchTolerance)) {
                cycleSides(points);
            }
            if (points != null && cropView != null) {
                if (imageBounds.contains(x, y)) {
                    if (anyPointNear(x, y, points, touchTolerance)) {
                        rotatePoints(360f / sideCount / 10f, points);
                    }
                    if (anyEdgeNear(x, y, points, touchTolerance)) {
                        startAngle = getRadius();
                        return 512;
                    }
                    Path polyPath = GeometryUtils.buildPolygonPath(points);
                    if (GeometryUtils.pathContains(polyPath, x, y)) return 256;
                    dashing = points.size() > 2;
                    view.invalidate();
                }
            }
        }
        return 1;
    }

    /**
     * 自定义角度检测 + 旋转改变操作区域
     */
    private int hitTestAngle(float x, float y) {
        // Flags in order: within 20 px of the centre returns Integer.MIN_VALUE; near the start or
        // end edge between the two radii returns a rotation flag; within 20 px of the inner or
        // outer arc, past the matching edge, returns a resize flag; inside the shape's path
        // returns the move flag; otherwise 1.
        if (cropShape == 3) {
            // Find the distances from the touch point to the center of the circle, and
            // the locations of the inner and end arcs
            if (GeometryUtils.distance(x, y, shape.centerX, shape.centerY) < 20) {
                return Integer.MIN_VALUE;
            }
            // atan of the slope gives degrees only from minus 90 to 90, so the sign splits touches
            // into two branches. The second branch subtracts 180 before comparing with the end
            // angle. When x equals the centre, the float division gives an infinity and atan
            // returns plus or minus 90.
            double touchAnl = Math.toDegrees(Math.atan((y - shape.centerY) / (x - shape.centerX)));
            float touchDist = GeometryUtils.distance(x, y, shape.centerX, shape.centerY);
            float innerDist = Math.abs(touchDist - shape.innerRadius);
            float outerDist = Math.abs(touchDist - shape.radius);
            if (touchAnl < 0) {
                // Rotate about the center of the circle
                if (Math.abs(touchAnl - shape.startAngle) < 10 && touchDist > shape
                        .innerRadius && touchDist < shape.radius) {
                    return 1073741824;
                }
                // Expand the pie wedge
                if (touchAnl < shape.startAngle) {
                    if (innerDist < 20) { // Move the inner arc
                        return 268435456;
                    } else if (outerDist < 20) { // Move the outer arc
                        return 134217728;
                    }
                }
            } else {
                // Rotate about the center of the circle
                if (Math.abs(touchAnl - 180 - (shape.startAngle + shape.sweepAngle)) < 10
                        && touchDist > shape.innerRadius && touchDist < shape.radius) {
                    return 536870912;
                }
                // Expand the pie wedge
                if (touchAnl - 180 > shape.startAngle + shape.sweepAngle) {
                    if (innerDist < 20) { // Move the inner arc
                        return 268435456;
                    } else if (outerDist < 20) { // Move the outer arc
                        return 134217728;
                    }
                }
            }
            Path shapePath = getPath(null);
            if (GeometryUtils.pathContains(shapePath, x, y)) {
                return 67108864;
            }
        }
        return 1;
    }

    // Returns the radius of the current polygonal points.
    float getRadius() {
        // Distance from center to the first vertex; this is the radius that extendPoints scales.
        return GeometryUtils.distance(center, points.get(0));
    }

    // Cycles through the sides count to create a new polygon when the user has touched the center
    private void cycleSides(ArrayList<GeometryUtils.AnglePointF> points) {
        // Steps the count 3, 4, ... 10 and then wraps back to 3. An existing polygon is rebuilt in
        // place around the same centre with the first vertex's radius, so its size is kept and its
        // rotation goes back to 0.
        sideCount++;
        if (sideCount >= 11) {
            sideCount = 3;
        }
        if (points == null || points.isEmpty()) {
            buildPolygon(imageBounds, points, sideCount);
        } else {
            GeometryUtils.AnglePointF point = points.get(0);  // Get a polygonPoint
            float startRadius = GeometryUtils.distance(center, point);
            // Create a new regular polygon with the current number of sides
            ArrayList<GeometryUtils.AnglePointF> newPoints = GeometryUtils.createRegularPolygon
                    (startRadius, center.x, center.y, sideCount, 0);
            // Remove and add the new polygon to the list of points
            points.clear();
            points.addAll(newPoints);
        }
    }

    // Constructs a polygon of passed-in size and sides
    private void buildPolygon(RectF rect, ArrayList<GeometryUtils.AnglePointF> list,
                              int sideCount) {
        // Also moves center to the middle of the rectangle, which later moves, scales and
        // rotations use as their pivot.
        ArrayList<GeometryUtils.AnglePointF> polygon = GeometryUtils.createRegularPolygon(rect,
                sideCount, 0);
        centerOn(rect);
        list.clear();
        list.addAll(polygon);
    }

    /**
     * Calculates the center point of the given rectangle, and sets the center
     * field to it. Assumes the given rectangle is non-null.
     */
    private void centerOn(RectF rect) {
        center.x = (rect.left + rect.right) / 2;
        center.y = (rect.top + rect.bottom) / 2;
    }

    // Determines if any of the given points lies within the clickable area around the position.
    private boolean anyPointNear(float x, float y, ArrayList<GeometryUtils.AnglePointF> points,
                                 float touchRadius) {
        // True as soon as one vertex lies within the touch radius of the point.
        for (PointF point : points) {
            if (GeometryUtils.isWithinCircle(point, x, y, touchRadius)) return true;
        }
        return false;
    }

    // Returns true if any edge of the current points are near the given position and false if not
    private boolean anyEdgeNear(float x, float y, ArrayList<GeometryUtils.AnglePointF> points,
                                float touchTolerance) {
        // The last vertex is paired with the first, so the closing edge of the polygon is tested
        // too.
        for (int i = 0; i < points.size(); i++) { // If the point is near the line adjacent to the points
            PointF one = points.get(i);
            PointF two = (i == points.size() - 1) ? points.get(0) : points.get(i + 1);
            if (GeometryUtils.pointToLineDistance(one, two, x, y) < touchTolerance) {
                return true;
            }
        }
        return false;
    }

    void rotateShape(float degrees) {
        rotatePoints(degrees, points);
    }

    // Rotates angle points with a calculated rotation offset
    private void rotatePoints(float degrees, ArrayList<GeometryUtils.AnglePointF> points) {
        // If the rotations would move the crop rectangle outside the bounds, don't allow the rotation
        int flag = computeEdgeFlags(points, 0, 0, -1, degrees);
        if (flag != 16384) return;
        for (GeometryUtils.AnglePointF point : points) {
            GeometryUtils.rotateAnglePoint(point, center, degrees);
        }
    }

    /**
     * Clears the radius that the last edge grab stored, only for polygons.
     */
    void resetStartAngle() {
        if (cropShape == 2) {
            startAngle = 0;
        }
    }

    /**
     * True only for a polygon with at least three points, the smallest number that encloses an
     * area.
     */
    boolean prepareCrop() {
        return cropShape == 2 && (points != null && points.size() > 2);
    }

    // 多边形结果
    ArrayList<PointF> getPoints() {
        // Converts view coordinates to image coordinates by removing the translation and dividing
        // by the scale; for example point (300, 400), translation (100, 50) and scale 2 give (100,
        // 175). Returns a new list each time, or null when there are no points.
        if (points == null || points.isEmpty()) return null;
        float dx = cropView.getTransX();
        float dy = cropView.getTransY();
        float sx = cropView.getScaleX();
        float sy = cropView.getScaleY();
        ArrayList<PointF> imagePoints = new ArrayList<>();
        for (PointF point : points) {
            imagePoints.add(new PointF((point.x - dx) / sx, (point.y - dy) / sy));
        }
        return imagePoints;
    }

    /**
     * Draws the overlay.
     */
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a capture has started; after that a missing or unusable bitmap
        // falls back to a flat shade.
        if (!this.bitmapReady) return;
        canvas.save();
        borderPaint.setStrokeWidth(strokeWidth);
        if (!isLocked()) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect(displayRect, borderPaint);
            return;
        }
        // Set the clipping path to draw the shade outside the overlay shape
        Path path = buildPath(cropShape);
        borderPaint.setColor(frameColor);
        if (!supportsClip(canvas)) {
            drawOutside(canvas);  // Draw a shade outside the overlay shape
        } else {
            // With DIFFERENCE clipping, later drawing lands only outside the crop shape. The
            // blurred capture is drawn there through the combined bitmap and support matrix, with
            // a flat shade as the fallback whenever that cannot be done.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            if (cropView == null || !BitmapUtils.isBitmapUsable(bitmap)) {
                drawOutside(canvas);
            } else {
                shadePaint.reset();
                if (cropView.getSuppMatrix() == null) {
                    drawOutside(canvas);
                } else if (!PaintHelper.drawBitmapMatrixPaint(canvas, bitmap, getTransformMatrix(), shadePaint)) {
                    drawOutside(canvas);
                }
            }
        }
        // Restoring removes the clip, so the border and handles below can draw over the crop shape
        // itself.
        canvas.restore();
        this.applyDashEffect(borderPaint);
        canvas.drawPath(path, borderPaint); // Draw border
        if (handleMode == 1002 ||
                (handleMode == 1001 && touchMode == 3)) {
            drawHandles(canvas);
        }
        // Each frame queues run: after 50 ms while dashing, and at once otherwise. In the second
        // case run does nothing and no further redraw is requested, so the loop stops.
        handler.postDelayed(this, dashing ? 50 : 0);
        // Resets the border paint to a thin solid line so guide lines and spokes are not dashed.
        borderPaint.setStrokeWidth(1.0f);
        borderPaint.setPathEffect(null);
        drawShape(canvas, cropShape);
        if (dashing) return;
        if (drawOval) {
            drawOvalBorder(canvas);  // Draw the oval
        }
    }

    /**
     * For the rectangle, viewWidth and viewHeight are the row and column counts; if both are 1 or
     * less, nothing is drawn and 3 by 3 guides are used instead when guides are enabled. For the
     * radial shape, six spokes run from the inner arc to the centre; a sweep of 90 gives steps of
     * 18 degrees.
     */
    private void drawShape(Canvas canvas, int shapeType) {
        switch (shapeType) {
            case 0:
                if (!drawGridLines(canvas, viewWidth, viewHeight)) {
                    if (shouldDrawGuides()) drawGridLines(canvas, 3, 3);
                }
                break;
            case 1:
                if (shouldDrawGuides()) drawCenterLines(canvas);
                break;
            case 2: // Nothing needs to be done at the moment for polygon
                break;
            case 3:
                float anglePer = shape.sweepAngle / 5; // Draw degree ticks along the arc
                float startAngle = shape.startAngle;
                for (int i = 0; i <= 5; i++) {
                    double angle = Math.toRadians(startAngle + i * anglePer);
                    int startX = (int) (shape.centerX - Math.cos(angle) * shape.innerRadius);
                    int startY = (int) (shape.centerY + Math.sin(angle) * shape.innerRadius);
                    canvas.drawLine(startX, startY, shape.centerX, shape.centerY, borderPaint);
                }
                canvas.drawCircle(shape.centerX, shape.centerY, touchRadius, borderPaint);
                break;
            default:
                Logger.log("JoeyFui", "Unknown shape.");
                break;
        }
    }

    private Path buildPath(int shape) {
        Path path = obtainTempPath();
        switch (shape) {
            case 0: {
                path.addRect(displayRect.left, displayRect.top, displayRect.right, displayRect
                        .bottom, Path.Direction.CW);
                break;
            }
            case 1: {
                RectF rect = obtainTempRect();
                rect.set(displayRect);
                path.addOval(rect, Path.Direction.CW);
                break;
            }
            case 2: {
                Path p = GeometryUtils.buildPolygonPath(path, points);
                // If no polygon path could be built, the empty temp path is kept, so nothing is
                // clipped or outlined.
                if (p != null) path = p;
                break;
            }
            case 3: {
                path = getPath(path);
                break;
            }
            default:
                Logger.log("JoeyFui", "Unknown shape.");
        }
        return path;
    }

    /**
     * First maps the bitmap into view space, then applies the view's support matrix, so the blur
     * follows the image's current zoom and pan.
     */
    private Matrix getTransformMatrix() {
        Matrix matrix = obtainTempMatrix();
        Matrix bitmapMatrix = computeBitmapMatrix(view, this.bitmap);
        matrix.set(bitmapMatrix);
        Matrix suppMatrix = cropView.getSuppMatrix();
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    // Returns the display matrix of the crop image view.
    Matrix getStartAngle() {
        return cropView.getImageViewMatrix();
    }

    /**
     * Passes the bounds of the radial shape's path to the filter's offsetFor and returns its
     * result.
     */
    int getSweepAngle() {
        return shape.offsetFor(shape.getPathBounds(obtainTempPath()));
    }

    /**
     * Appends the radial shape to the given path.
     */
    Path getPath(Path path) {
        return shape.appendTo(path);
    }

    /**
     * Draws lines over the cropped image.
     */
    private void drawCenterLines(Canvas canvas) {
        // Draws one horizontal and one vertical line through the centre of the crop box.
        Rect rect = displayRect;
        if (rect != null) {
            final int left = rect.left;
            final int top = rect.top;
            final int right = rect.right;
            final int bottom = rect.bottom;
            final int midHorzX = rect.centerX();
            final int midVertY = rect.centerY();
            canvas.drawLine(left, midVertY, right, midVertY, borderPaint);  // Horizontal line.
            canvas.drawLine(midHorzX, top, midHorzX, bottom, borderPaint);  // Vertical line.
        }
    }

    // Determines whether guidelines should be drawn or not
    private boolean shouldDrawGuides() {
        // Guides need guide style 1001 and a touch mode other than 1.
        return guideStyle == 1001 && touchMode != 1;
    }

    public void setEditable(boolean dashing) {
        this.dashing = dashing;
    }

    /**
     * 动态流程
     */
    private void applyDashEffect(Paint paint) {
        // A new effect is made each frame with the current phase; run adds 2 per tick, which makes
        // the dashes move along the border.
        paint.setPathEffect(new DashPathEffect(UiUtils.ViewConstants.sizes, dashPhase));
    }

    @Override
    public void run() {
        // Stops advancing once dashing is false or before setup has supplied the view.
        if (dashing && cropView != null) {
            dashPhase += 2;
            cropView.invalidate();
        }
    }

    /**
     * Draws four shadow areas outside the crop area to fade out the excess region.
     */
    private void drawOutside(Canvas canvas) {
        // The colour is set again because onDraw may have reset shadePaint. The top and bottom
        // bands span the full width, while the left and right bands span only the crop box's
        // height, so no area is shaded twice.
        shadePaint.setARGB(150, 0, 0, 0);
        canvas.drawRect(0, 0, canvas.getWidth(), displayRect.top, shadePaint);
        canvas.drawRect(0, displayRect.bottom, canvas.getWidth(), canvas.getHeight(), shadePaint);
        canvas.drawRect(0, displayRect.top, displayRect.left, displayRect.bottom, shadePaint);
        canvas.drawRect(displayRect.right, displayRect.top, canvas.getWidth(), displayRect
                .bottom, shadePaint);
    }

    /**
     * API 17 always uses the plain shade; other levels below 14 or above 15 clip; levels 14 and 15
     * clip only when the canvas is not hardware accelerated.
     */
    private boolean supportsClip(Canvas canvas) {
        if (Build.VERSION.SDK_INT == 17) {
            return false;
        } else if (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT > 15) {
            return true;
        }
        return !canvas.isHardwareAccelerated();
    }

    /**
     * Draw handles for the cropping region
     */
    private void drawHandles(Canvas canvas) {
        // Rectangles get corner brackets, ovals get a centre dot and arcs, and polygons get a dot
        // at the centre and at each vertex; the radial shape gets no handles here.
        Rect rect = displayRect;
        if (cropShape == 0) {
            drawCornerBrackets(canvas, rect);
        } else if (cropShape == 1) {
            int cx = rect.left + ((rect.right - rect.left) / 2);
            int cy = rect.top + ((rect.bottom - rect.top) / 2);
            canvas.drawCircle(cx, cy, HANDLE_RADIUS, handlePaint);
            drawCornerArcs(canvas, rect);
        } else if (cropShape == 2) {
            canvas.drawCircle(center.x, center.y, HANDLE_RADIUS, handlePaint); // draw center
            for (int i = 0; i < points.size(); i++) { // draw corners
                PointF point = points.get(i);
                canvas.drawCircle(point.x, point.y, HANDLE_RADIUS, handlePaint);
            }
        }
    }

    // draws arcs at the four corners instead of brackets
    private void drawCornerArcs(Canvas canvas, Rect rect) {
        // With start angles of minus 10, 80, 170 and 260 and sweeps of 20 degrees, the arcs sit
        // centred on the oval's right, bottom, left and top points.
        arcRect.set(rect);
        for (int i = 0; i < 360; i += 90) { // Draw four arcs at each corner
            canvas.drawArc(arcRect, i - 10, 20, false, cornerPaint);
        }
    }

    // Draws brackets at the corners of the cropping region.
    private void drawCornerBrackets(Canvas canvas, Rect rect) {
        // Bracket length is 30 dp or half the shorter side, whichever is smaller; a 200 by 100 box
        // gives at most 50. Horizontal strokes extend outward by half the stroke width so they
        // meet the vertical strokes at a clean corner.
        float stroke = cornerPaint.getStrokeWidth() / 2;
        float length = Math.min(maxCornerLength, Math.min(rect.width(), rect.height()) / 2);
        canvas.drawLine(rect.left - stroke, rect.top, rect.left + length, rect.top, cornerPaint);
        canvas.drawLine(rect.left - stroke, rect.bottom, rect.left + length, rect.bottom,
                cornerPaint);
        canvas.drawLine(rect.right + stroke, rect.top, rect.right - length, rect.top, cornerPaint);
        canvas.drawLine(rect.right + stroke, rect.bottom, rect.right - length, rect.bottom, cornerPaint);
        canvas.drawLine(rect.left, rect.top - stroke, rect.left, rect.top + length, cornerPaint);
        canvas.drawLine(rect.right, rect.top - stroke, rect.right, rect.top + length, cornerPaint);
        canvas.drawLine(rect.left, rect.bottom + stroke, rect.left, rect.bottom - length,
                cornerPaint);
        canvas.drawLine(rect.right, rect.bottom + stroke, rect.right, rect.bottom - length, cornerPaint);
    }

    /**
     * Draws some number of gridlines over the cropped area.
     */
    private boolean drawGridLines(Canvas canvas, int rows, int cols) {
        // The spacing comes from integer division, so a height of 100 with 3 rows gives 33 and the
        // lines sit slightly high. Returns true when lines were drawn on at least one axis.
        boolean hasDraw = false;
        Rect rect = displayRect;
        if (rows > 1) { // Draw horizontal gridlines
            float rowDistance = (rect.bottom - rect.top) / rows;
            for (int i = 1; i < rows; i++) {
                float y = rect.top + i * rowDistance;
                canvas.drawLine(rect.left, y, rect.right, y, borderPaint);
            }
            hasDraw = true;
        }
        if (cols > 1) { // Draw vertical gridlines
            float colWidth = (rect.right - rect.left) / cols;
            for (int i = 1; i < cols; i++) {
                float x = rect.left + i * colWidth;
                canvas.drawLine(x, rect.top, x, rect.bottom, borderPaint);
            }
            hasDraw = true;
        }
        return hasDraw;
    }

    /**
     * 绘制圆形框
     */
    private void drawOvalBorder(Canvas canvas) {
        RectF rect = new RectF(displayRect);
        canvas.drawOval(rect, borderPaint);
    }


    /**
     * Redraws only when the mode actually changes; going back to mode 1 on a polygon also clears
     * the stored radius.
     */
    public void setRatioMode(int mode) {
        if (mode != touchMode) {
            touchMode = mode;
            this.view.invalidate();
        }
        if (mode == 1 && cropShape == 2) {
            resetStartAngle();
        }
    }

    //Perform a hit test for the crop overlay and returns corresponding edge/handler or else-wise the inside value.
    int hitTestPoint(float x, float y) {
        // For rectangles and ovals, flags start at 1 and are ORed for each edge within tolerance,
        // so a touch near the top-left corner gives 1 | 2 | 8 = 11. A touch inside with no edge
        // nearby becomes 32 (move), and a touch far outside stays 1.
        int shape = cropShape;
        if (shape == 2) {
            return hitTest(x, y);
        } else if (shape == 3) {
            return hitTestAngle(x, y);
        } else {
            int edge = 1; // inside
            Rect rect = computeDisplayRect();
            // Check for horizontal lines:
            boolean detectionZoneY = y >= rect.top - touchTolerance && y < rect.bottom + touchTolerance;
            boolean detectionZoneX = x >= rect.left - touchTolerance && x < rect.right + touchTolerance;
            if (detectionZoneY && Math.abs(rect.left - x) < touchTolerance) {
                edge |= 2; // left
            }
            if (detectionZoneY && Math.abs(rect.right - x) < touchTolerance) {
                edge |= 4; // right
            }
            if (detectionZoneX && Math.abs(rect.top - y) < touchTolerance) {
                edge |= 8; // top
            }
            if (detectionZoneX && Math.abs(rect.bottom - y) < touchTolerance) {
                edge |= 16; // bottom
            }
            if (edge == 1 && rect.contains((int) x, (int) y)) {
                edge = 32; // move the entire crop window
            }
            return edge;
        }
    }

    // Handles motion (dx, dy) being applied to the given handler
    private void dragHandle(int flag, float x, float y) {
        // Screen movement is converted to cropRect units by the ratio of the two widths or
        // heights; a 500-wide crop shown at 250 px turns a 10 px drag into 20. Left and top drags
        // are negated, so moving those edges outward gives positive growth, which resizeCropRect
        // expects.
        Rect rect = computeDisplayRect();
        if (flag == 32) {
            moveCropRect(x * (cropRect.width() / rect.width()), y * (cropRect.height() / rect.height()));
        } else { // Left, right, top, or bottom edge
            float x_ = ((flag & 6) == 0) ? 0 : x;
            float y_ = ((flag & 0x18) == 0) ? 0 : y;
            int way = ((flag & 2) != 0) ? -1 : 1;
            x_ *= way * (cropRect.width() / rect.width());
            way = ((flag & 8) == 0) ? 1 : -1;
            y_ *= way * (cropRect.height() / rect.height());
            resizeCropRect(flag, x_, y_);
        }
    }

    /**
     * Offsets the box, then pushes it back inside viewBounds, left and top first and then right
     * and bottom; for example a left edge at minus 5 is shifted by 5. dirtyRect collects the old
     * and new screen rectangles, padded by the handle radius.
     */
    private void moveCropRect(float dx, float dy) {
        dirtyRect.set(displayRect);
        // 位置范围拖动
        cropRect.offset(dx, dy);
        cropRect.offset(Math.max(0, viewBounds.left - cropRect.left), Math.max(0, viewBounds.top - cropRect.top));
        cropRect.offset(Math.min(0, viewBounds.right - cropRect.right), Math.min(0, viewBounds.bottom - cropRect.bottom));
        displayRect = computeDisplayRect();
        dirtyRect.union(displayRect);
        dirtyRect.inset(-HANDLE_RADIUS, -HANDLE_RADIUS); // redraw corners given bounds expansion
        view.invalidate();
    }

    /**
     * 改变Box大小
     */
    private void resizeCropRect(int edge, float x, float y) {
        // With a fixed ratio, the other axis is derived, so both deltas become non-zero and the
        // box grows evenly through the final branch. Growth is capped so the box never gets wider
        // or taller than viewBounds.
        if (fixedAspect) {
            if (x != 0) y = x / aspectRatio;
            else if (y != 0) x = aspectRatio * y;
        }
        RectF box = new RectF(cropRect);
        // 检验overflow
        float dx = x, dy = y;
        if (x > 0 && box.width() + 2 * x > viewBounds.width()) {
            dx = (viewBounds.width() - box.width()) / 2;
            dy = fixedAspect ? (dx / aspectRatio) : dy;
        }
        if (dy > 0 && box.height() + 2 * dy > viewBounds.height()) {
            dy = (viewBounds.height() - box.height()) / 2;
            dx = fixedAspect ? (dy * aspectRatio) : dx;
        }
        // Single-edge drags only move that edge
        if ((edge & 8) != 0 && dx == 0) {
            float left = cropRect.left, bottom = cropRect.bottom;
            float top = cropRect.top - dy, right = cropRect.right;
            box.set(left, top, right, bottom);
        } else if ((edge & 0x10) != 0 && dx == 0) {
            float left = cropRect.left, top = cropRect.top;
            float right = cropRect.right, bottom = cropRect.bottom + dy;
            box.set(left, top, right, bottom);
        } else if ((edge & 2) != 0 && dy == 0) {
            float left = cropRect.left - dx, top = cropRect.top;
            float right = cropRect.right, bottom = cropRect.bottom;
            box.set(left, top, right, bottom);
        } else if ((edge & 4) != 0 && dy == 0) {
            float left = cropRect.left, top = cropRect.top;
            float right = cropRect.right + dx, bottom = cropRect.bottom;
            box.set(left, top, right, bottom);
        } else {
            box.inset(-dx, -dy);
        }
        // The minimum size is enforced around the centre, with the height floor divided by the
        // ratio when the ratio is fixed.
        if (box.width() < minSize) {
            box.inset(-(minSize - box.width()) / 2, 0);
        }
        if (fixedAspect) {
            if (box.height() < minSize / aspectRatio) {
                box.inset(0, -(minSize / aspectRatio - box.height()) / 2);
            }
        } else {
            if (box.height() < minSize) {
                box.inset(0, -(minSize - box.height()) / 2);
            }
        }
        // Checking the edges after resize
        if (box.left < viewBounds.left) { // Check the left edge
            box.offset(viewBounds.left - box.left, 0);
        } else if (box.right > viewBounds.right) { // Check the right edge
            box.offset(-(box.right - viewBounds.right), 0);
        }
        if (box.top < viewBounds.top) { // Check the top edge
            box.offset(0, viewBounds.top - box.top);
        } else if (box.bottom > viewBounds.bottom) { // Check the bottom edge
            box.offset(0, -(box.bottom - viewBounds.bottom));
        }
        cropRect.set(box);
        displayRect = computeDisplayRect();
        view.invalidate();
    }

    // Gets the crop window's current boundary.
    public RectF getCropRect() {
        // Returns a copy, so changes made by callers do not affect the overlay's own rectangle.
        return new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
    }

    /**
     * Needs imageMatrix and cropRect to be set, so it works only after setup; each edge is rounded
     * to the nearest pixel.
     */
    private Rect computeDisplayRect() { // Maps the crop rectangle from image coordinates to the current screen coordinates, to show where the crop rectangle will be drawn on the screen.
        RectF rect = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        imageMatrix.mapRect(rect);
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right),
                Math.round(rect.bottom));
    }

    // Recomputes the display rectangle.
    public void invalidate() {
        // Only recomputes the screen rectangle; it does not request a redraw.
        displayRect = computeDisplayRect();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets locked, which decides whether onDraw draws the full overlay or only the black outline.
     */
    public void setActive(boolean lock) {
        this.locked = lock;
    }
}

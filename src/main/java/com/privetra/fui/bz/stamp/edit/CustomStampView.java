package com.privetra.fui.bz.stamp.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.fui.R;
import com.privetra.fui.feature.stamp.edit.typeface.PathTypeface;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.bz.stamp.shape.StampBounds;
import com.privetra.fui.bz.stamp.shape.StampPathBuilder;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.util.Stack;

public class CustomStampView extends View {
    private static final String TAG = "StampView";
    private final int blackColor = 0xff000000;
    private final int redColor = 0xffff0000;
    private final int sizeMargin = UiUtils.dpToPxInt(134);
    private final int topOffset = UiUtils.dpToPxInt(0);
    private final int strokeWidth = UiUtils.dpToPxInt(10);
    private final TypefaceStore typefaceState = new TypefaceStore(0);
    private final StampBounds stampBounds = new StampBounds();
    private String text;
    private int stampId = -3;
    private float roundShapeFactor;
    private float scale;
    private boolean yangWen = true;
    private float touchX;
    private float touchY;

    private Stack<PathBundle> undoStack = new Stack<>();
    private Stack<PathBundle> redoStack = new Stack<>();
    private Rect stampRect = new Rect();
    private Rect tempRect = new Rect();

    /**
     * Mostly reused Path object
     */
    private final Path clipPath = new Path();
    private final Path textOutlinePath = new Path();
    private final Path rectPath = new Path();
    private final Path fillPath = new Path();
    private final Path circlePath = new Path();
    private final Path unionPath = new Path();
    private final PathBundle currentPath = new PathBundle();
    private final PathSet glyphPaths = new PathSet();

    private final Path tempPath = new Path();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect edgeRect = new Rect();
    private boolean hasMoved = false;
    private final static float TOUCH_TOLERANCE = 4;
    private final float shadowRadius = UiUtils.dpToPx(0.8f);
    private final float shadowOffset = UiUtils.dpToPx(0.4f);

    public CustomStampView(Context context) {
        super(context);
        initView();
    }

    public CustomStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomStampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    private void initView() {
        setFocusable(true);
        setClickable(true);

        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setColor(redColor);
        applyStroke(strokePaint, strokeWidth);

        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    String getTypefaceName() {
        if (typefaceState != null) {
            return typefaceState.getCurrent().getShortPath();
        }
        return "";
    }

    public void setTypeface(PathTypeface typeface) {
        typefaceState.setCurrent(typeface);
        Typeface tf = UiUtils.loadTypeface(getContext(), typeface);
        textPaint.setTypeface(tf);
        invalidate();
    }

    public void resetTypeface() {
        setTypeface(typefaceState.next());
    }

    private void applyStroke(Paint paint, int width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
    }

    String getShapeType() {
        return yangWen ? "Yang" : "Yin";
    }

    public boolean toggleYinYang() {
        yangWen = !yangWen;
        invalidate();
        return yangWen;
    }

    public boolean clearStamp() {
        boolean ret = !undoStack.isEmpty();
        // Only the undo stack is cleared, so a later redo can bring back paths from before the
        // clear. It returns true when drawn paths existed.
        currentPath.reset();
        undoStack.clear();
        invalidate();

        return ret;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any change in size clears the drawn paths and places the stamp again without retrying,
        // since the new size is known here.
        if (w != oldw || h != oldh) {
            clearStamp();
            resetRect(null, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStamp(canvas, false);
    }

    /**
     * Draw the stamp view to canvas. A Yang stamp draws the union of
     * the stroked drawn paths, the text glyphs and the stamp border;
     * a Yin stamp draws the stamp shape with the drawn paths and the
     * text glyphs cut out of it.
     *
     * @param canvas                    which canvas to draw on.
     * @param computeForOutputBitmap    set as true when output the
     *                                  bitmap as the canvas are set
     *                                  different size that can't
     *                                  fit for current one.
     */
    private synchronized void drawStamp(Canvas canvas, boolean computeForOutputBitmap) {

        final Path clipBoundPath = computeStampPath(
                computeForOutputBitmap, stampRect, roundShapeFactor);

        if (yangWen) {
            // 1. Outline path, expanded from the drawn paths.
            final Path textOutlinePath = strokeTextPath(canvas,
                    strokePaint, computeForOutputBitmap, clipBoundPath, clipPath);

            // 2. Text/Path
            final Path textFillPath = buildGlyphPath(edgeRect, glyphPaths, textPaint, text, computeForOutputBitmap);

            // 3. Stamp border filled with edge thickness. such as
            //      ********
            //      *
            //      *
            final Path fillEdgeTextPath = fillOutline(strokePaint, clipBoundPath);

            // Union 1,2,3 parts and shadowLayer to output.
            Path path = unionPaths(textOutlinePath, textFillPath, fillEdgeTextPath);
            drawShadowed(canvas, strokePaint, null, path);

        } else {
            final Path textOutlinePath = strokeTextPath(canvas, strokePaint,
                    computeForOutputBitmap, clipBoundPath, clipPath);

            final Path textFillPath = buildGlyphPath(
                    edgeRect, glyphPaths, textPaint, text, computeForOutputBitmap);
            // For a Yin stamp the glyphs and the drawn strokes are cut out of the stamp shape, so
            // they show as holes in the red fill.
            clipBoundPath.op(textFillPath, Path.Op.DIFFERENCE);
            clipBoundPath.op(textOutlinePath, Path.Op.DIFFERENCE);

            // Has edge and shadowLayer rectangle.
            drawShadowed(canvas, strokePaint, clipBoundPath, null);
        }
    }

    /**
     *  Create a expanded  arcPath
     */
    private Path fillOutline(Paint arcPaint, Path arcPath) {
        applyStroke(arcPaint, strokeWidth);
        arcPaint.getFillPath(arcPath, fillPath);
        return fillPath;
    }

    /**
     * Union the paths.
     */
    private Path unionPaths(Path part1, Path part2, Path part3) {
        unionPath.reset();
        // part2 also receives part1 and part3, so the union adds those two paths twice. The glyph
        // path object is changed here.
        part2.addPath(part1);
        part2.addPath(part3);
        unionPath.addPath(part1);
        unionPath.addPath(part2);
        unionPath.addPath(part3);
        return unionPath;
    }

    /**
     * Create the stamp shape path.
     */
    private Path computeStampPath(boolean computeForOutputBitmap, Rect rect, float factor) {
        // A negative round-shape factor means a rectangular stamp. Zero or any positive value uses
        // the round path from StampPathBuilder.
        boolean isCircle = isNonNegative(factor);
        Path path = isCircle ?
                fillStampPath(circlePath, rect.width() / 2, rect.centerX(), rect.centerY())
                : rectPath(rect, rectPath);
        if (computeForOutputBitmap) {
            // Left,right, top, bottom = 0 as it contains the
            // edge path. But need to offset the path to start
            // from (0,0) in output bitmap.
            int offsetX = -(int)(isCircle ? stampBounds.getStartX() : rect.left);
            int offsetY = -(int)(isCircle ? stampBounds.getEndY() : rect.top);
            path.offset(offsetX, offsetY);
        }
        return path;
    }

    private Path rectPath(Rect rect, Path path) {
        path.reset();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.close();
        return path;
    }

    private Path fillStampPath(Path path, float radius, int left, int top) {
        path.reset();
        StampPathBuilder.buildPath(path, stampBounds, roundShapeFactor, radius, left, top);
        return path;
    }

    /**
     * Strokes the drawn paths with the edge width and clips the
     * canvas to the stamp shape.
     *
     * @param computeForOutputBitmap    indicate whether
     *                                  this method is to compute
     *                                  edge path for output, the
     *                                  boolean is computed in {
     *                                  @link drawStamp}.
     * @return the filled outline of the drawn paths.
     */
    private Path strokeTextPath(Canvas canvas, Paint paint,
                                boolean computeForOutputBitmap, Path edgePath, Path clipPath) {

        applyStroke(paint, strokeWidth);

        // Drawn paths
        clipPath.reset();
        clipPath.addPath(currentPath);
        for (PathBundle pb : undoStack) {
            clipPath.addPath(pb);
        }

        // Yang wen stamp contain the edge path.
        if (yangWen) {
            // The drawn paths are shifted by the same edge offset as the stamp path, so they line
            // up in the output bitmap.
            clipCanvas(canvas, edgePath, clipPath, computeForOutputBitmap);
        } else {
            if(computeForOutputBitmap) {
                clipCanvas(canvas, edgePath, clipPath, computeForOutputBitmap);
            } else {
                // Yin wen stamp's base part is the stamp shape with edge.
                canvas.clipPath(expandedPath(stampRect, strokeWidth, shadowOffset, roundShapeFactor));
            }
        }

        // Outline of the drawn paths with stroke width.
        paint.getFillPath(clipPath, textOutlinePath);

        return textOutlinePath;
    }

    private void clipCanvas(Canvas canvas, Path clipBoundPath, Path clipPath,
                                       boolean computeForOutputBitmap) {
        // Has edge and shadowLayer rectangle.
        canvas.clipPath(clipBoundPath);
        if (computeForOutputBitmap) {
            int[] offset = getEdgeOffset();
            clipPath.offset(-offset[0], -offset[1]);
        }
    }

    /**
     *  Compute the expanded path for specified params.
     * @param rect      rectangle bounds to expand
     * @param width     the edge width
     * @param offset    the shadow offset
     * @param factor    round shape factor
     */
    private Path expandedPath(Rect rect, int width, float offset, float factor) {
        return shapePath(expandRect(rect, width, offset), factor);
    }

    /**
     * Expand edge and shadowLayer to specified edge bounds.
     */
    private Rect expandRect(Rect rect, int width, float offset) {
        // The left and top edges grow by half the stroke width. The right and bottom also grow by
        // the shadow offset, which falls down and to the right.
        int edge = width / 2;
        int edge2 = (int) offset + edge;
        tempRect.set(rect.left - edge, rect.top - edge,
                rect.right + edge2, rect.bottom + edge2);
        return tempRect;
    }

    /**
     * Create shape path.
     */
    private Path shapePath(Rect rect, float factor) {
        if(isNonNegative(factor)) {
            return fillStampPath(tempPath, rect.width() / 2, rect.centerX(), rect.centerY());
        } else {
            return rectPath(rect, tempPath);
        }
    }

    /**
     * Draw something with shadowLayer.
     */
    private void drawShadowed(Canvas canvas, Paint paint, Path rectPath, Path circlePath) {
        // The shared stroke paint is switched to fill with a shadow here. Every caller calls
        // applyStroke again before using it to stroke.
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        applyShadow(paint);
        if(yangWen) {
            canvas.drawPath(circlePath, paint);
        } else {
            canvas.drawPath(rectPath, paint);
        }
        // The shadow is cleared so that later stroke-outline computations with this paint carry no
        // shadow layer.
        paint.clearShadowLayer();
    }

    /**
     * Adds shadowLayer for paint.
     */
    private void applyShadow(Paint paint) {
        if (paint != null) {
            paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.BLACK);
        }
    }

    /**
     * Init stamp position and margin. {@link StampSerializable}
     * will used if specified and then restore
     * stamp state from it.
     *
     * @param data      stamp data to restore from, or null.
     * @param retries   retry count; retries are posted with a delay
     *                  while the view has no valid size.
     * @return true if a delayed retry was posted.
     */
    public boolean resetRect(StampSerializable data, final int retries) {
        Rect old = new Rect(stampRect);
        int boundEdge = Math.min(getMeasuredHeight(), getMeasuredWidth()) - sizeMargin;

        if(getMeasuredWidth() > getMeasuredHeight()) {
            stampRect.set(
                    getMeasuredWidth() / 2 - boundEdge / 2,
                    sizeMargin / 2 - topOffset,
                    getMeasuredWidth() / 2 + boundEdge / 2,
                    getMeasuredHeight() - sizeMargin / 2 - topOffset);
        } else {
            stampRect.set(
                    sizeMargin / 2,
                    getMeasuredHeight() / 2 - boundEdge / 2 - topOffset,
                    getMeasuredWidth() - sizeMargin / 2,
                    getMeasuredHeight() / 2 + boundEdge / 2 - topOffset);
        }

        // Text size depends only on the measured size and the text length: an empty or
        // one-character text gets the full bound edge, and longer text gets half of it.
        int size = getTextSize();

        // A two-character text is laid out as one column, so the stamp narrows by half a character
        // size on each side.
        if(text != null && text.length() == 2) {
            // Let the bounds squeeze into text bounds.
            stampRect.set(stampRect.left + size / 2, stampRect.top,
                    stampRect.right - size / 2, stampRect.bottom);
        }
        // The stamp moves down by nine percent of the text size, keeping its height. For example,
        // a text size of 200 px gives an offset of 18 px.
        int offset = (int) (size * 9.0f / 100);
        stampRect.set(stampRect.left, stampRect.top + offset,
                stampRect.right, stampRect.bottom + offset);

        Logger.debug(TAG, "Reset rect old:%s, now:%s, with:%d times left.", old, stampRect, retries);
        // An unchanged visible rect needs no restore. The rects are compared by their string form,
        // so all four edges must match.
        if(UiUtils.isRectVisible(stampRect) && old.toString().equals(stampRect.toString())) {
            return false;
        } else {
            // A restore needs a visible new rect and either saved data or a visible old rect whose
            // paths can be rescaled. With neither, it retries while retries are left.
            if (UiUtils.isRectVisible(stampRect) && (data != null || UiUtils.isRectVisible(old))) {
                return restoreStamp(old, stampRect, data);
            } else if (retries > 0) {
                Logger.debug(TAG, "Retry count left:%d, with data:%s", retries, data);
                // An invisible rect is emptied before the retry, so touches and drawing see no
                // stale bounds while waiting for layout.
                if (!UiUtils.isRectVisible(stampRect)) {
                    stampRect.setEmpty();
                }
                // Each retry runs 50 ms later with one retry fewer, so a call with n retries makes
                // at most n more attempts.
                postDelayed(() -> retryReset(data, retries), 50);
                return true;
            } else {
                // Once the retries run out, an invisible rect is left empty and the stamp draws
                // nothing until the next reset. A visible rect with nothing to restore is kept.
                if (!UiUtils.isRectVisible(stampRect)) {
                    stampRect.setEmpty();
                }
                old.setEmpty();
                Logger.debug(TAG, "Try reset fail.");
                return false;
            }
        }
    }

    /**
     * Retries resetting with one fewer retry left.
     */
    private void retryReset(StampSerializable data, int retryLeft) {
        resetRect(data, retryLeft - 1);
    }

    private boolean restoreStamp(Rect old, Rect stampRect, StampSerializable data) {
        // Convert old to data, clean old state then restore from data.
        if(data == null) {
            // Without data, the current paths are serialized against the old rect, so the restore
            // can scale them into the new one.
            data = toSerializable(old);
        }
        applySerialized(data, stampRect);
        return false;
    }
    /**
     * Gets possible text size.
     */
    private int getTextSize() {
        int boundEdge = Math.min(getMeasuredHeight(), getMeasuredWidth()) - sizeMargin;
        return TextUtils.isEmpty(text) ? boundEdge :
                text.length() > 1 ?
                        boundEdge / 2 : boundEdge;
    }

    /**
     * Builds the glyph outline paths of the stamp text, dependent on
     * the text size and the current stamp typeface.
     */
    private Path buildGlyphPath(Rect tempBound, PathSet pathSet, Paint textPaint, String text,
                                boolean computeForOutputBitmap) {
        pathSet.resetPaths();

        if (TextUtils.isEmpty(text)) {
            return pathSet.getCombinedPath();
        }

        // First needs to reset scaleX for measure all text length.
        final int textLength = text.length();
        // The scale is reset to 1 before measuring, because a three-character text leaves it
        // doubled from the previous draw.
        textPaint.setTextScaleX(1.0f);

        // Measure size.
        int textSize = getTextSize();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, textLength, tempBound);

        // Horizontal center of the view.
        int space = getMeasuredWidth() / 2;

        // Squeeze text horizontally to fit a round stamp shape.
        boolean isStampShapeValid = isNonNegative(roundShapeFactor);
        float ratio = 1.0f;
        if (isStampShapeValid) {
            // Round stamps squeeze the text horizontally by the StampBounds ratio. The measured
            // width is scaled by the same ratio, so centering stays consistent.
            ratio = stampBounds.getRatio();
        }
        int textWidth = (int) (tempBound.width() * ratio);
        textPaint.setTextScaleX(ratio);

        // Measure vertical
        final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        final int center = getMeasuredHeight();
        // Vertical centering uses the full view height. The baseline sits so the font's
        // top-to-bottom box is centered in the view.
        final int middle = (center - metrics.bottom + metrics.top) / 2;
        final int verticalBaseline = middle - metrics.top;

        // Per-typeface glyph offsets.
        PathTypeface currentTypeface = typefaceState.getCurrent();
        // The per-typeface x offset uses the oneChar factor only for single characters. For
        // example, textSize 200, oneChar 0.5 and xFactor 0.1 give offsetX 10.
        int offsetX = (int)((text.length() == 1 ? currentTypeface.offset.oneChar : 1.0f) * textSize
                * currentTypeface.offset.xFactor);
        int offsetY = (int)(textSize * currentTypeface.offset.yFactor);

        if (computeForOutputBitmap) {
            // Offset path to output bitmap default (0, 0), ensure no path
            // lost as it has some paths out of rect bounds.
            int[] edgeOffset = getEdgeOffset();
            offsetX += edgeOffset[0];
            offsetY += edgeOffset[1];
        }

        // Characters beyond the fourth are never laid out.
        if (textLength == 1) {
            textPaint.getTextPath(text, 0, 1, (float) space - textWidth / 2 - offsetX, verticalBaseline - offsetY,
                    pathSet.mainPath);
        } else if (textLength == 2) {
            // Two characters are stacked in one column, half a text height above and below the
            // baseline.
            textPaint.getTextPath(text, 0, 1, (float) space - textWidth / 4 - offsetX, verticalBaseline - tempBound.height() / 2 - offsetY,
                    pathSet.mainPath);

            textPaint.getTextPath(text, 1, 2, (float) space - textWidth / 4 - offsetX, verticalBaseline + tempBound.height() / 2 - offsetY,
                    pathSet.secondPath);
        }
        else {
            // Three or more characters use two columns. The first character starts at the view's
            // horizontal center, and later ones use the space left of it.
            textPaint.getTextPath(text, 0, 1, (float) space - offsetX,
                    verticalBaseline - tempBound.height() / 2 - offsetY, pathSet.mainPath);

            int remainingSpace = space - textWidth / textLength; // Remaining space.

            if (textLength == 3) {
                textPaint.getTextPath(text, 1, 2, (float) remainingSpace - offsetX,
                        verticalBaseline - tempBound.height() / 2 - offsetY, pathSet.secondPath);

                // Last character is drawn twice as wide.
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 2f);
                textPaint.getTextPath(text, 2, 3, (float) remainingSpace - offsetX,
                        verticalBaseline + tempBound.height() / 2 - offsetY, pathSet.thirdPath);
            } else if (textLength == 4) {
                textPaint.getTextPath(text, 1, 2, (float) space - offsetX,
                        verticalBaseline + tempBound.height() / 2 - offsetY, pathSet.secondPath);

                textPaint.getTextPath(text, 2, 3, (float) remainingSpace - offsetX,
                        verticalBaseline - tempBound.height() / 2 - offsetY, pathSet.thirdPath);

                textPaint.getTextPath(text, 3, 4, (float) remainingSpace - offsetX,
                        verticalBaseline + tempBound.height() / 2 - offsetY, pathSet.fourthPath);

            }
        }
        return pathSet.getCombinedPath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches starting outside the stamp are marked to be ignored by tracking.
                setTag(R.id.track_ignore_tag,
                        stampRect.contains((int) x, (int) y) ? null : true);
                touchStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
        }
        invalidate();
        return true;
    }

    private void touchStart(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        touchX = x;
        touchY = y;
        hasMoved = false;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - touchX);
        float dy = Math.abs(y - touchY);
        // Moves under 4 px on both axes are dropped. This smooths the curve, and each segment ends
        // at the midpoint between successive touch points.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            currentPath.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);
            touchX = x;
            touchY = y;

            hasMoved = true;
        }
    }

    private void touchUp() {
        if (hasMoved) {
            currentPath.lineTo(touchX, touchY);
        } else {
            // A tap without movement still leaves a dot: a 2 px line, which the stroke width makes
            // visible.
            currentPath.lineTo(touchX + 2, touchY + 2);
        }

        // The finished stroke is copied onto the undo stack before currentPath is reused. The redo
        // stack is not cleared here.
        undoStack.push(new PathBundle(currentPath));
        currentPath.reset();
    }

    public void setStampId(int stampId) {
        this.stampId = stampId;
    }

    /**
     * Sets new text, clears the drawn paths and resets the stamp bounds.
     */
    public void setText(String text) {
        this.text = text;
        clearStamp();
        resetRect(null, 0);
    }

    public boolean undo() {
        if(undoStack != null && undoStack.size() > 0) {
            redoStack.push(undoStack.pop());
            invalidate();
            return true;
        }
        return false;
    }

    public boolean redo() {
        if(redoStack != null && redoStack.size() > 0) {
            undoStack.push(redoStack.pop());
            invalidate();
            return true;
        }
        return false;
    }

    private boolean applySerialized(StampSerializable serializable, Rect newRect) {
        if(serializable == null) {
            return false;
        }
        yangWen = serializable.isYangWen();
        text = serializable.getText();

        loadPathData(serializable.getPathSize(), serializable.getWholeRect(), newRect,
                serializable.getPathX(), serializable.getPathY());

        invalidate();

        return true;
    }

    private boolean loadPathData(int pathSize, Rect oldBounds,
                                 Rect newBounds, String xs, String ys) {
        if(pathSize > 0) {
            // Paths are separated by ";" and points by ",". The x and y strings must hold the same
            // number of paths, or nothing is loaded.
            final String[] x = xs.split(";");
            final String[] y = ys.split(";");
            // On a count mismatch the existing undo stack is kept, and the method still returns
            // true because pathSize is positive.
            if (x.length != pathSize || y.length != pathSize) {
                Logger.error(TAG,"Initial with error path data.");
            } else {
                // First clear the current drawn paths.
                for(PathBundle pb : undoStack) {
                    pb.reset();
                }
                undoStack.clear();

                // Push restored path data to the undo stack.
                float factorX = ((float) newBounds.width()) / oldBounds.width();
                float factorY = ((float) newBounds.height()) / oldBounds.height();
                Logger.debug(TAG,"Path scale: %f, %f", factorX, factorY);
                // The start offset is divided by the factor because the matrix scales it again,
                // which puts the path origin at the new rect's left and top.
                int startX = (int) (newBounds.left / factorX) ;
                int startY = (int) (newBounds.top / factorY) ;
                Matrix matrix = new Matrix();
                matrix.setScale(factorX, factorY);
                PathBundle path;

                for (int i = 0; i < pathSize; ++i) {
                    String xx = x[i];
                    String yy = y[i];
                    String[] xxs = xx.split(",");
                    String[] yys = yy.split(",");

                    path = new PathBundle();
                    path.moveTo(Float.parseFloat(xxs[0]) + startX, Float.parseFloat(yys[0]) + startY);
                    // The points after the first come in pairs of control point and end point for
                    // quadTo. The last point always closes the path with lineTo, matching how
                    // touchUp ends each stroke.
                    for (int j = 1; j < xxs.length - 2; j += 2) {
                        path.quadTo(
                                Float.parseFloat(xxs[j]) + startX,
                                Float.parseFloat(yys[j]) + startY,
                                Float.parseFloat(xxs[j + 1]) + startX,
                                Float.parseFloat(yys[j + 1]) + startY);
                    }
                    path.lineTo(Float.parseFloat(xxs[xxs.length - 1]) + startX,
                            Float.parseFloat(yys[yys.length - 1]) + startY);
                    path.transform(matrix);

                    undoStack.push(path);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Creates the serializable stamp data from the current state.
     * @param whole rectangle of path rectangle or null, indicate current
     *              view's rectangle info.
     * @return the stamp data.
     */
    public StampSerializable toSerializable(Rect whole) {

        // A null rect means the current stamp rect. It is copied so that later resets do not
        // change the serialized bounds.
        Rect rect = whole == null ? new Rect(stampRect) : whole;
        int size = undoStack.size();
        Logger.debug(TAG, "Get data with base rect:%s, path size:%d",
                rect, size);

        String xs = null;
        String ys = null;
        if (size > 0) {
            StringBuilder x = new StringBuilder();
            StringBuilder y = new StringBuilder();

            for (PathBundle pb : undoStack) {
                x.append(pb.joinXs(rect));
                x.append(";");
                y.append(pb.joinYs(rect));
                y.append(";");
            }
            // The trailing ";" is cut off so that split(";") gives exactly one entry per path.
            xs = x.toString().substring(0, x.lastIndexOf(";"));
            ys = y.toString().substring(0, y.lastIndexOf(";"));
        }
        return new StampSerializable(
                stampId, yangWen, scale, roundShapeFactor,
                text, typefaceState.getCurrent().path,
                size, xs, ys, rect);
    }

    /**
     * Gets edge coordinate with edge value.
     */
    private int[] getEdgeOffset() {
        boolean isCircle = isNonNegative(roundShapeFactor);
        int offsetX = isCircle ? (int) stampBounds.getStartX() : stampRect.left;
        int offsetY = isCircle ? (int) stampBounds.getEndY() : stampRect.top;
        return new int[]{ offsetX, offsetY };
    }

    /**
     * Gets edge size with edge value.
     */
    private int[] getEdgeSize() {
        boolean isCircle = isNonNegative(roundShapeFactor);
        int width = isCircle ? (int) stampBounds.getWidth() : stampRect.width();
        int height = isCircle ? (int) stampBounds.getHeight() : stampRect.height();
        return new int[]{ width, height };
    }

    public Bitmap getBitmap() {
        clearFocus();

        int[] edgeSize = getEdgeSize();
        // The bitmap is sized to the stamp shape with its edge, not the view. drawStamp with true
        // shifts every path so the shape begins at (0,0).
        Bitmap bitmap = UiUtils.createBitmapSafe(edgeSize[0],
                edgeSize[1], Bitmap.Config.ARGB_8888, 1);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            drawStamp(canvas, true);
            // The canvas is detached from the bitmap after drawing, so the returned bitmap is no
            // longer bound to it.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    public void setRoundShapeFactor(float factor) {
        roundShapeFactor = factor;
        invalidate();
    }

    static boolean isNonNegative(float factor) {
        return factor >= 0;
    }

}

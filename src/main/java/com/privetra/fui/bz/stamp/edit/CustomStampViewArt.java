/*
 * A custom view where the user builds a red stamp: a shape, one to four characters of text laid
 * out as seal glyphs, and finger-drawn strokes, with an optional textured overlay. The shape is a
 * rectangle when roundShapeFactor is negative; otherwise StampPathBuilder builds it. onSizeChanged
 * and setText compute the layout rectangles. onTouchEvent records strokes into an undo stack.
 * onDraw rebuilds every path each frame from the shared Path fields. In "Yang" mode the shape
 * outline, text and strokes are filled red; in "Yin" mode the shape is filled with the text and
 * strokes cut out.
 */
package com.privetra.fui.bz.stamp.edit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;
import com.privetra.fui.business.welcome.StampEditActivity;
import com.privetra.fui.bz.stamp.shape.StampBounds;
import com.privetra.fui.bz.stamp.shape.StampPathBuilder;
import com.privetra.fui.feature.stamp.edit.typeface.PathTypeface;
import com.privetra.fui.feature.stamp.edit.typeface.TypefaceStore;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.compare.AppUtils;
import com.privetra.fui.widget.mesh.MeshFlipper;

import java.util.Stack;

public class CustomStampViewArt extends View {

    /**
     * Fill color for every red path; getSaveBitmap also passes it on.
     */
    private final int redColor = Color.RED;
    /**
     * Subtracted from the view's shorter side to get the glyph size in getTextSize.
     */
    private final int textMargin = UiUtils.dpToPxInt(134);
    /**
     * Inset on each side between the view's shorter side and the stamp square; createShader also
     * uses it to size textures.
     */
    private final int margin = UiUtils.dpToPxInt(67);
    private final int strokeWidth = UiUtils.dpToPxInt(10);
    /**
     * Each row holds a texture drawable for Yang mode and one for Yin mode, chosen by clickCount
     * modulo the row count; row 0 holds zeros, so that step draws no texture.
     */
    private final int[][] shapeResIds = new int[][]{
            {0, 0},
            {R.drawable.s_r_1, R.drawable.s_w_1},
            {R.drawable.s_r_2, R.drawable.s_w_2}
    };
    private final TypefaceStore typefaceHolder = new TypefaceStore(0);
    private final StampBounds shapeGenerator = new StampBounds();
    private final Path clipPathCache = new Path();
    private final Path fillPathCache = new Path();
    private final Path roundPath = new Path();
    private final Path strokePathCache = new Path();
    /**
     * Shaders keyed by drawable resource id, so each texture is decoded and scaled only once.
     */
    private LongSparseArray<BitmapShader> shaderCache = new LongSparseArray<>();

    private final Path circlePath = new Path();
    private final Path combinedPath = new Path();
    private final PathBundle currentStroke = new PathBundle();
    private final PathSet textPathHolder = new PathSet();
    private final Rect centerRect = new Rect();
    private final Paint yangPaint = new Paint();
    private final Paint yinPaint = new Paint();
    private int clickCount;
    private String text;
    private float roundShapeFactor;
    /**
     * Selects the drawing mode used by drawContent, clipAndStroke, drawShape and the texture
     * overlay.
     */
    private boolean isYang = true;

    private final Stack<PathBundle> undoStack = new Stack<>();
    private Stack<PathBundle> redoStack = new Stack<>();

    private Rect innerRect = new Rect();
    private Rect fullRect = new Rect();
    private Rect tempRect = new Rect();

    private final Path edgePath = new Path();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    private boolean hasMoved = false;

    /**
     * Set on ACTION_DOWN when the touch begins outside the shape bounds, so the following MOVE and
     * UP events add nothing to the stroke.
     */
    private boolean touchOutside;
    private MeshFlipper aladdinAnimator;

    public CustomStampViewArt(Context context) {
        super(context);
        init();
    }

    public CustomStampViewArt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomStampViewArt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setClickable(true);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setColor(redColor);
        setStrokeStyle(strokePaint, strokeWidth);

        textPaint.setTextAlign(Paint.Align.LEFT);

        // Run once here so clickCount is 1 and the first texture row is applied before the first
        // draw.
        advanceShape();
    }

    /**
     * Steps cyclically through shapeResIds: clickCount 1, 2, 3, 4 gives rows 1, 2, 0, 1. Row 0
     * resets both paints without a shader, so no overlay is drawn. Returns the row index.
     */
    private int advanceShape() {
        clickCount++;
        int index = clickCount % shapeResIds.length;
        int[] pair = shapeResIds[index];
        applyShader(pair[0], yangPaint);
        applyShader(pair[1], yinPaint);
        invalidate();
        return index;
    }

    private void applyShader(int backgroundResId, Paint paint) {
        // The reset clears any earlier shader, so a zero resource id leaves the paint with no
        // texture.
        paint.reset();
        if (backgroundResId == 0) {
            return;
        }
        BitmapShader shader = shaderCache.get(backgroundResId);
        if (shader == null) {
            Bitmap raw = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), backgroundResId);
            shader = createShader(raw);
            shaderCache.put(backgroundResId, shader);
        } else {
            // A cached shader is re-rotated each time it is selected again, so the texture
            // orientation varies between selections.
            randomizeRotation(shader);
        }
        paint.setShader(shader);
    }

    private BitmapShader createShader(Bitmap raw) {
        // Scales so the bitmap's shorter side equals the stamp square size. For example, with
        // reqSize 800 and a 400x600 bitmap, the ratio is 2 and the result is 800x1200.
        float reqSize = Math.min(UiUtils.screenHeight, UiUtils.screenWidth) - margin * 2;
        float ratio = reqSize / Math.min(raw.getWidth(), raw.getHeight());
        Bitmap scaled = BitmapUtils.scaleBitmapUniform(raw, ratio);
        // Recycles the decoded source only when scaling produced a different bitmap, because the
        // shader keeps the scaled one.
        if (raw != scaled) {
            BitmapUtils.recycleBitmap(raw);
        }
        BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        randomizeRotation(shader);
        return shader;
    }

    private void randomizeRotation(BitmapShader shader) {
        Matrix localMatrix = new Matrix();
        shader.getLocalMatrix(localMatrix);
        // Rotates by 0, 90, 180 or 270 degrees about the origin. postRotate composes with the
        // existing local matrix, so rotations accumulate across calls.
        localMatrix.postRotate(UiUtils.random.nextInt(4) * 90);
        shader.setLocalMatrix(localMatrix);
    }

    String getTypefaceName() {
        return typefaceHolder.getCurrent().getShortPath();
    }

    void setTypeface(PathTypeface pathTypeface) {
        typefaceHolder.setCurrent(pathTypeface);
        Typeface typeface = UiUtils.loadTypeface(getContext(), pathTypeface);
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Package-level entry point that advances to the next texture row and returns its index.
     */
    int nextShape() {
        return advanceShape();
    }

    void resetTypeface() {
        setTypeface(typefaceHolder.next());
    }

    /**
     * 初始化画笔属性
     *
     * @param paint 画笔
     * @param width 笔触宽度
     */
    private void setStrokeStyle(Paint paint, int width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
    }

    String getShapeType() {
        return isYang ? "Yang" : "Yin";
    }

    boolean toggleShape() {
        isYang = !isYang;
        invalidate();
        return isYang;
    }

    /**
     * Returns whether any finished strokes existed before clearing, so callers can tell whether
     * anything was removed.
     */
    boolean clearStrokes() {
        final boolean shouldShow = !undoStack.isEmpty();
        currentStroke.reset();
        undoStack.clear();
        invalidate();
        return shouldShow;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Strokes are stored in absolute view coordinates, so a real size change discards them
        // before the bounds are recomputed.
        if (w != oldw || h != oldh) {
            clearStrokes();
            updateBounds();
        }

        if (aladdinAnimator != null) {
            aladdinAnimator.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        // This rebuilds circlePath or roundPath, which the Yin branch then changes in place with
        // path.op, so it must be rebuilt on every draw.
        Path path = buildShapePath(innerRect, roundShapeFactor);
        canvas.drawColor(Color.WHITE);

        // The animator draws before clipAndStroke sets a clip, so it is not limited to the stamp
        // shape.
        if (aladdinAnimator != null && aladdinAnimator.isAnimating() && aladdinAnimator.hasBitmap()) {
            aladdinAnimator.draw(canvas);
        }
        if (isYang) {
            // This clips the canvas and returns the outline of all strokes. The clip stays in
            // force for the rest of this draw, including the overlay rectangle below, because no
            // save or restore is done.
            Path clipPath = clipAndStroke(canvas, strokePaint, path, clipPathCache);
            Path textPath = buildTextPath(centerRect, textPathHolder, textPaint, text);
            // Must run after clipAndStroke, which left the paint at two-thirds width; this resets
            // it to the full width to outline the border ring.
            Path fillPath = fillStroke(strokePaint, path);
            Path yinPath = combinePaths(clipPath, textPath, fillPath);
            drawShape(canvas, strokePaint, null, yinPath);
        } else {
            Path clipPath = clipAndStroke(canvas, strokePaint, path, clipPathCache);
            Path textPath = buildTextPath(centerRect, textPathHolder, textPaint, text);
            // Subtracts the text and then the strokes from the shape, so both show as white
            // cut-outs in Yin mode.
            path.op(textPath, Path.Op.DIFFERENCE);
            path.op(clipPath, Path.Op.DIFFERENCE);
            drawShape(canvas, strokePaint, path, null);
        }
        // The overlay rectangle covers the whole view, but only the clipped area is painted.
        if (isYang && yangPaint.getShader() != null) {
            canvas.drawRect(fullRect, yangPaint);
        }
        if (!isYang && yinPaint.getShader() != null) {
            canvas.drawRect(fullRect, yinPaint);
        }
    }

    private Path fillStroke(Paint strokePaint, Path shapePath) {
        // Sets the stroke width back to the full border width before converting the shape outline
        // into a fillable ring with getFillPath.
        setStrokeStyle(strokePaint, strokeWidth);
        strokePaint.getFillPath(shapePath, strokePathCache);
        return strokePathCache;
    }

    /**
     * Appends contours only and does no boolean ops, so drawing the result with fill paints
     * strokes, text and border together. textPath itself is also appended to in place.
     */
    private Path combinePaths(Path shapePath, Path textPath, Path strokePath) {
        combinedPath.reset();
        textPath.addPath(shapePath);
        textPath.addPath(strokePath);
        combinedPath.addPath(shapePath);
        combinedPath.addPath(textPath);
        combinedPath.addPath(strokePath);
        return combinedPath;
    }

    /**
     * Bounds of the current untransformed shape; used for hit-testing touches and for cropping the
     * saved bitmap.
     */
    private RectF getEdgeRectF() {
        Path edgePath = buildShapePath(innerRect, roundShapeFactor);
        RectF rect = new RectF();
        edgePath.computeBounds(rect, true);
        return rect;
    }

    /**
     * A factor of zero or more selects the generated shape, with radius half the rect width; a
     * negative factor selects a plain rectangle.
     */
    private Path buildShapePath(Rect rect, float percentage) {
        return isNonNegative(percentage)
                ? fillCirclePath(circlePath, rect.width() / 2, rect.centerX(), rect.centerY())
                : rectToPath(rect, roundPath);
    }

    private Path rectToPath(Rect rect, Path path) {
        path.reset();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.close();
        return path;
    }

    private Path fillCirclePath(Path path, float radius, int cx, int cy) {
        path.reset();
        StampPathBuilder.buildPath(path, shapeGenerator, roundShapeFactor, radius, cx, cy);
        return path;
    }

    /**
     * 绘制画笔轨迹
     *
     * @param canvas     画板
     * @param paint      画笔
     * @param shapePath  图形轮廓
     * @param strokePath 画笔轨迹
     */
    private Path clipAndStroke(Canvas canvas, Paint paint, Path shapePath, Path strokePath) {
        // Strokes are drawn at two-thirds of the border width; for example, strokeWidth 30 gives
        // 20 (integer division).
        setStrokeStyle(paint, strokeWidth * 2 / 3);
        strokePath.reset();
        // Includes the stroke in progress as well as all finished strokes, so the user sees a live
        // trace while drawing.
        strokePath.addPath(currentStroke);
        for (PathBundle bundle : undoStack) {
            strokePath.addPath(bundle);
        }
        if (isYang) {
            canvas.clipPath(shapePath);
        } else {
            Rect rect = innerRect;
            // Yin mode clips to a shape grown by half the border width, so the border ring outside
            // innerRect stays drawable.
            canvas.clipPath(buildInsetShape(rect, strokeWidth, roundShapeFactor));
        }
        paint.getFillPath(strokePath, fillPathCache);
        return fillPathCache;
    }

    private Path buildInsetShape(Rect rect, int value, float percentage) {
        return buildShapeInner(insetRect(rect, value), percentage);
    }

    // Grows the rect by half of the given value on every side.
    private Rect insetRect(Rect rect, int value) {
        value /= 2;
        tempRect.set(rect.left - value, rect.top - value, rect.right + value, rect.bottom + value);
        return tempRect;
    }

    /**
     * Writes into the edgePath field, kept separate from circlePath and roundPath so building the
     * clip does not disturb the shape being drawn.
     */
    private Path buildShapeInner(Rect rect, float percentage) {
        return isNonNegative(percentage)
                ? fillCirclePath(edgePath, rect.width() / 2, rect.centerX(), rect.centerY())
                : rectToPath(rect, edgePath);
    }

    /**
     * Exactly one of the two paths is passed, depending on the mode: flipPath in Yang mode, path
     * in Yin mode.
     */
    private void drawShape(Canvas canvas, Paint paint, Path path, Path flipPath) {
        paint.setColor(redColor);
        paint.setStyle(Paint.Style.FILL);
        if (isYang) {
            canvas.drawPath(flipPath, paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Returns false before the first measurement, leaving the rectangles unchanged. For example,
     * with a 1000x1200 view and margin 200, the square is 600 and innerRect is
     * (200,300)-(800,900).
     */
    private boolean updateBounds() {
        int measuredHeight = getMeasuredHeight();
        if (measuredHeight < 1) {
            return false;
        }
        fullRect.set(0, 0, getMeasuredWidth(), measuredHeight);
        int edgePathSize = Math.min(measuredHeight, getMeasuredWidth()) - margin * 2;
        int centerX = getMeasuredWidth() / 2;
        int centerY = measuredHeight / 2;
        int half = edgePathSize / 2;
        innerRect.set(centerX - half, centerY - half, centerX + half, centerY + half);
        // Two-character text stacks both glyphs in one column, so the square is narrowed by half
        // the glyph size on each side. With a glyph size of 300, innerRect becomes 300 wide.
        if (this.text != null && this.text.length() == 2) {
            innerRect.inset(getTextSize() / 2, 0);
        }
        return true;
    }

    private int getTextSize() {
        // One character uses the full size. Two or more are halved so they fit in two rows; for
        // example, a 1000 px shorter side with a 400 px textMargin gives 600, or 300 for two or
        // more characters.
        int edgePathSize = Math.min(getMeasuredHeight(), getMeasuredWidth()) - textMargin;
        if (TextUtils.isEmpty(text)) {
            return edgePathSize;
        }
        edgePathSize = text.length() > 1 ? edgePathSize / 2 : edgePathSize;
        return edgePathSize;
    }

    private Path buildTextPath(Rect rect, PathSet paths, Paint paint, String text) {
        paths.resetPaths();
        if (TextUtils.isEmpty(text)) {
            return paths.getCombinedPath();
        }
        int textLength = text.length();
        paint.setTextScaleX(1f);
        float textSize = getTextSize();
        paint.setTextSize(textSize);
        // Measures the whole string at scale 1 into centerRect. Its height sets the row offsets
        // and its width sets the column positions.
        paint.getTextBounds(text, 0, textLength, rect);
        int viewCenterX = getMeasuredWidth() / 2;
        // The generated shape compresses glyphs horizontally by the generator's ratio; rectangles
        // keep a scale of 1.
        float ratio = isNonNegative(roundShapeFactor) ? shapeGenerator.getRatio() : 1f;
        int scaledWidth = (int) (rect.width() * ratio);
        paint.setTextScaleX(ratio);

        //TOP BASELINE

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centers the font's top-to-bottom extent vertically. For example, with a height of 1000,
        // top -240 and bottom 60, the baseline is 350 + 240 = 590, so the glyph spans 350 to 650.
        int baseline = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;

        PathTypeface pathTypeface = typefaceHolder.getCurrent();
        // Per-typeface nudges proportional to text size; single characters also apply the
        // typeface's oneChar factor horizontally.
        int hOffset = (int) ((text.length() == 1 ? pathTypeface.offset.oneChar : 1f) * textSize * pathTypeface.offset.xFactor);
        int vOffset = (int) (textSize * pathTypeface.offset.yFactor);
        if (textLength == 1) {
            paint.getTextPath(text, 0, 1, viewCenterX - scaledWidth / 2 - hOffset, baseline - vOffset, paths.mainPath);
        } else if (textLength == 2) {
            // Two characters share one column, placed half the string height above and below the
            // centered baseline.
            int charX = viewCenterX - scaledWidth / 4 - hOffset;
            paint.getTextPath(text, 0, 1, charX, baseline - rect.height() / 2 - vOffset, paths.mainPath);
            paint.getTextPath(text, 1, 2, charX, baseline + rect.height() / 2 - vOffset, paths.secondPath);
        } else {
            // With three or four characters, the first glyph starts at the view center (the right
            // column). charX is one scaled character width left of center (the left column).
            int firstX = viewCenterX - hOffset;
            paint.getTextPath(text, 0, 1, firstX, baseline - rect.height() / 2 - vOffset, paths.mainPath);
            int charX = (viewCenterX - scaledWidth / textLength) - hOffset;
            if (textLength == 3) {
                paint.getTextPath(text, 1, 2, charX, baseline - rect.height() / 2 - vOffset, paths.secondPath);
                // The third glyph fills the bottom row alone, so it is drawn at double the
                // horizontal scale.
                paint.setTextScaleX(paint.getTextScaleX() * 2);
                paint.getTextPath(text, 2, 3, charX, baseline + rect.height() / 2 - vOffset, paths.thirdPath);
            } else if (textLength == 4) {
                // Four characters fill a 2x2 grid: first top-right, second bottom-right, third
                // top-left, fourth bottom-left.
                paint.getTextPath(text, 1, 2, firstX, baseline + rect.height() / 2 - vOffset, paths.secondPath);
                paint.getTextPath(text, 2, 3, charX, baseline - rect.height() / 2 - vOffset, paths.thirdPath);
                paint.getTextPath(text, 3, 4, charX, baseline + rect.height() / 2 - vOffset, paths.fourthPath);
            }
        }
        // For example, a text size of 300 shifts all glyph paths by -27.
        paths.offsetPaths(-(int) (textSize * 0.09f));//底部基准偏移
        return paths.getCombinedPath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The view is tagged only when the touch starts outside innerRect; inside, the tag
                // is cleared to null.
                setTag(R.id.track_ignore_tag, innerRect.contains((int) x, (int) y) ? null : true);
                // The hit test uses the shape's bounds, which can differ from innerRect, so the
                // tag and the stroke decision may disagree near the edges.
                if (getEdgeRectF().contains(x, y)) {
                    touchOutside = false;
                    startStroke(x, y);
                } else {
                    AppUtils.hideSoftInput(getContext(), this);
                    touchOutside = true;
                    // Returns without invalidating, so a touch outside the shape leaves the
                    // drawing unchanged.
                    return super.onTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touchOutside) continueStroke(x, y);
                break;

            case MotionEvent.ACTION_UP:
                if (!touchOutside) endStroke();
                break;
        }

        invalidate();
        return true;
    }

    private void startStroke(float x, float y) {
        currentStroke.reset();
        currentStroke.moveTo(x, y);
        touchX = x;
        touchY = y;
        hasMoved = false;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - touchX);
        float dy = Math.abs(y - touchY);
        // Ignores moves under 4 px on both axes. The previous point becomes the curve's control
        // point and the midpoint its end, which smooths the line.
        if (dx >= 4 || dy >= 4) {
            currentStroke.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);
            touchX = x;
            touchY = y;
            hasMoved = true;
        }
    }

    private void endStroke() {
        if (hasMoved) {
            currentStroke.lineTo(touchX, touchY);
        } else {
            // A tap without movement gets a 2 px diagonal segment, so it still leaves a visible
            // dot.
            currentStroke.lineTo(touchX + 2, touchY + 2);
        }

        // Only finished strokes go on the undo stack; currentStroke is then reset for the next
        // touch.
        undoStack.push(new PathBundle(currentStroke));
        currentStroke.reset();
    }

    void setText(String text) {
        this.text = text;
        // Changing the text can change innerRect (two-character layout), so strokes are cleared
        // before the bounds are recomputed.
        clearStrokes();
        updateBounds();
    }

    /**
     * 撤销当前画笔
     */
    boolean undo() {
        // Moves the newest finished stroke to the redo stack. Returns false when there is nothing
        // to undo.
        if (undoStack != null && undoStack.size() > 0) {
            redoStack.push(undoStack.pop());
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * 重做当前画笔
     */
    boolean redo() {
        // Moves the stroke back onto the undo stack, so the next draw includes it again.
        if (redoStack != null && redoStack.size() > 0) {
            undoStack.push(redoStack.pop());
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * 生成Bitmap
     *
     * @return Bitmap
     */
    Bitmap getSaveBitmap() {
        return StampEditActivity.createStampBitmap(this, getEdgeRectF(), margin, redColor);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Negative values switch drawing to a rectangle; zero or more uses the generated shape.
     */
    void setRoundShapeFactor(float shapeFactor) {
        this.roundShapeFactor = shapeFactor;
        invalidate();
    }

    boolean playAnimation(Bitmap bitmap, MeshFlipper.AnimationFinishListener listener) {
        // Passes a copy so later layout changes to innerRect do not move the animation's area.
        Rect rect = new Rect(innerRect);
        if (aladdinAnimator == null) {
            aladdinAnimator = new MeshFlipper(this, bitmap, rect, getAladdinAnimationEndPoint());
        } else {
            aladdinAnimator.setup(getContext(), bitmap, rect);
        }
        return aladdinAnimator.start(false, listener);
    }

    private Point getAladdinAnimationEndPoint() {
        return new Point(UiUtils.getCenteredOffsetX(getContext()), 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (aladdinAnimator != null) {
            // The end point's x comes from the context's centered offset, so it is recomputed when
            // the configuration changes.
            aladdinAnimator.setEndPoint(getAladdinAnimationEndPoint());
        }
    }

    public StampTraceInfo getSavingParam() {
        // Records the stroke count, the shape and text settings, and the current texture row,
        // computed with the same modulo as advanceShape.
        return new StampTraceInfo(undoStack.size(), roundShapeFactor, text, getTypefaceName(), isYang, clickCount % shapeResIds.length);
    }

    public boolean hasContent() {
        // True when there is text or at least one finished stroke; a stroke still in progress does
        // not count.
        return !TextUtils.isEmpty(text) || undoStack.size() > 0;
    }

    static boolean isNonNegative(float shapeFactor) {
        return shapeFactor >= 0;
    }
}

/*
 * Draws a red round stamp: a white background, a filled five-point star in the centre, an outline
 * oval, the main text bent along an arc over the top, and a line of sub text near the bottom.
 * onSizeChanged derives the circle bounds, stroke width, text size and star path from the measured
 * size, and onDraw reads them each frame. updateScale toggles a scale that squashes the oval
 * vertically. The text setters update the text and letter spacing and then invalidate. Saving
 * yields a trace string and a bitmap built by StampEditActivity from the last drawn oval, and a
 * lazily created MeshFlipper is drawn over the background while it animates and is kept informed
 * of size and configuration changes.
 */
package com.privetra.fui.bz.stamp.edit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.privetra.fui.business.welcome.StampEditActivity;
import com.privetra.fui.utils.GeometryUtils;
import com.privetra.fui.utils.MathUtils;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.widget.mesh.MeshFlipper;

import java.util.List;

public class CustomStampViewOfficial extends View {
    private int viewSize;
    private final int padding = 12;
    private float textSize;

    private String mainText = "", subText = "";
    private Rect circleBounds = new Rect();
    private RectF ovalBounds = new RectF();
    private Path starPath = new Path();

    private final TextPaint mainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint subPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path arcPath = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int accentColor = Color.RED;
    /**
     * Space in pixels kept clear on each side of the circle; it is also passed to
     * createStampBitmap when saving.
     */
    private final int margin = UiUtils.dpToPxInt(67);

    private final float baseScale = 1.0f;
    private final float maxScale = 1.5f;
    /**
     * Toggles between baseScale and maxScale through updateScale; any value other than 1 squashes
     * the drawn oval.
     */
    private float scale = baseScale;

    public CustomStampViewOfficial(Context context) {
        super(context);
        initPaints();
    }

    public CustomStampViewOfficial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomStampViewOfficial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // One typeface is loaded from the app assets for each view instance and shared by both
        // text paints.
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/ChangFangSong.ttf");
        mainPaint.setTypeface(typeface);
        mainPaint.setColor(accentColor);
        // Initial main spacing only; setTextMain replaces it with a value derived from the text
        // length.
        applyLetterSpacing(mainPaint, 0.42f);
        mainPaint.setTextAlign(Paint.Align.CENTER);

        subPaint.setTypeface(typeface);
        subPaint.setColor(accentColor);
        subPaint.setTextAlign(Paint.Align.CENTER);
        applyLetterSpacing(subPaint, -0.10f);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(accentColor);
        fillPaint.setColor(accentColor);
    }

    /**
     * setLetterSpacing needs API 21, so on older platforms the NoSuchMethodError is swallowed and
     * the paint keeps its default spacing; a null paint is ignored.
     */
    private void applyLetterSpacing(TextPaint paint, float value) {
        if (paint == null) return;
        try {
            paint.setLetterSpacing(value);
        } catch (NoSuchMethodError ignored) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Geometry is rebuilt only when the size really changes, but the animator below is
        // notified on every call.
        if (w != oldw || h != oldh) {
            updateCircleBounds();

            // viewSize is the circle diameter, not the view width. For a 492 px circle the stroke
            // is 492*15/492 = 15 px, the text size is 492/6.2 ≈ 79.4 px and the star size argument
            // below is 492*20/123 = 80.
            viewSize = circleBounds.width();
            strokePaint.setStrokeWidth(viewSize * 15 / 492f);
            textSize = viewSize / 6.2f;
            mainPaint.setTextSize(textSize);
            subPaint.setTextSize(textSize);

            final int length = (int) (viewSize * 20f / 123);
            final List<Point> points = GeometryUtils.createPentagonPoints(circleBounds.centerX(), circleBounds.centerY(), length);
            starPath.reset();
            // Joining every second pentagon vertex (0, 2, 4, 1, 3) and closing back to 0 traces a
            // pentagram rather than the pentagon outline.
            starPath.moveTo(points.get(0).x, points.get(0).y);
            starPath.lineTo(points.get(2).x, points.get(2).y);
            starPath.lineTo(points.get(4).x, points.get(4).y);
            starPath.lineTo(points.get(1).x, points.get(1).y);
            starPath.lineTo(points.get(3).x, points.get(3).y);
            starPath.close();
        }
        if (aladdinAnimator != null) {
            aladdinAnimator.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    private void drawContent(final Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        /** 绘制阿拉丁动画 */
        if (aladdinAnimator != null && aladdinAnimator.isAnimating() && aladdinAnimator.hasBitmap()) {
            aladdinAnimator.draw(canvas);
        }
        /** 中心五角星 */
        canvas.drawPath(starPath, fillPaint);

        /** 最外层圆圈 */
        ovalBounds.set(circleBounds);
        // At scale 1 the oval is the full circle.
        if (!isScaleOne()) {
            // Insets top and bottom so the oval height becomes viewSize/scale. With scale 1.5 and
            // viewSize 492, each side moves in by 0.5/1.5*246 = 82 px, leaving a 492 x 328 oval.
            final float sizeChangeProportion = (scale - 1) / scale * viewSize / 2;
            ovalBounds.inset(0, sizeChangeProportion);
        }

        canvas.drawOval(ovalBounds, strokePaint);

        /** 文字所沿的弧线路径 */
        arcPath.reset();
        // The arc runs clockwise from 36° for 288°, leaving a 72° gap centred on 3 o'clock. The
        // 90° rotation below moves that gap to the bottom, and centre-aligned text then sits
        // around the top of the arc.
        arcPath.addArc(ovalBounds, 36, 288);

        /** 上面的字 */
        canvas.save();
        canvas.rotate(90, ovalBounds.centerX(), ovalBounds.centerY());
        // A positive vertical offset of 1.3 text sizes places the glyphs on the inner side of the
        // clockwise arc, inside the oval.
        canvas.drawTextOnPath(mainText, arcPath, 0, (int) (textSize * 1.3d), mainPaint);
        canvas.restore();

        /** 下面的字 */
        final float spaceHeight = textSize / 2;
        // The baseline follows the oval's bottom, so it moves up when the oval is squashed. With
        // viewSize 492 and a text size of about 79.4, it sits 102.5 − 39.7 ≈ 63 px above the oval
        // bottom.
        final float bottom = ovalBounds.bottom - viewSize * 25f / 120 + spaceHeight;
        final float centerX = ovalBounds.centerX();

        canvas.drawText(subText, centerX, bottom, subPaint);
    }

    private void updateCircleBounds() { // 更新边界
        final int height = getMeasuredHeight();
        // Before measurement the height is 0, so the bounds are left unchanged (empty at first).
        if (height < 1) return;

        final int size = Math.min(height, getMeasuredWidth()) - margin * 2;

        final int centerX = getMeasuredWidth() / 2;
        final int centerY = height / 2;
        // Integer halving drops an odd pixel: a size of 493 gives halfSize 246 and a circle 492 px
        // wide.
        final int halfSize = size / 2;

        circleBounds.set(
                centerX - halfSize,
                centerY - halfSize,
                centerX + halfSize,
                centerY + halfSize
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    void resetState() {

    }

    void updateScale() {
        // Compares with a tolerance rather than exact float equality.
        if (isScaleOne()) {
            scale = maxScale;
        } else {
            scale = baseScale;
        }
        invalidate();
    }

    void setTextMain(String text) {
        // Null is ignored and the previous text is kept.
        if (text == null) return;

        final int length = text.length();
        final float finalLength = 16.619999f;
        final float maxLength = 3.5f;
        final float minLength = 0.05f;
        // The spacing in ems is (16.62 − n)/(n − 1), clamped to [0.05, 3.5]. Six characters give
        // 10.62/5 ≈ 2.12. One character divides by zero to +Infinity and clamps to 3.5. An empty
        // string gives −16.62 and 20 characters give about −0.18, and both clamp to 0.05.
        final float newLetterSpacing = Math.max(minLength, Math.min((finalLength - length) / (length - 1), maxLength));

        applyLetterSpacing(mainPaint, newLetterSpacing);

        this.mainText = text;
        invalidate();
    }

    void setTextSub(String text) {
        if (text == null) return;

        this.subText = text;
        invalidate();
    }

    private boolean isScaleOne() {
        return MathUtils.isNearlyEqual(scale, baseScale);
    }

    /**
     * Null until the first save animation, so every use here checks it first.
     */
    private MeshFlipper aladdinAnimator;

    boolean startAladdinAnimation(
            Bitmap bitmap,
            MeshFlipper.AnimationFinishListener listener
    ) {
        // The animator gets its own Rect copy, not the circleBounds field that onSizeChanged
        // rewrites.
        final Rect drawRect = new Rect(circleBounds);
        // The first call fixes the end point. Later calls only swap the bitmap and rectangle, and
        // onConfigurationChanged keeps the end point up to date.
        if (aladdinAnimator == null) {
            aladdinAnimator = new MeshFlipper(this, bitmap, drawRect, getAladdinAnimationEndPoint());
        } else {
            aladdinAnimator.setup(getContext(), bitmap, drawRect);
        }

        return aladdinAnimator.start(false, listener);
    }

    private Point getAladdinAnimationEndPoint() {
        // The end point lies on the top edge (y = 0) at a horizontal offset taken from UiUtils.
        return new Point(UiUtils.getCenteredOffsetX(getContext()), 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (aladdinAnimator != null) {
            aladdinAnimator.setEndPoint(getAladdinAnimationEndPoint());
        }
    }

    public boolean hasText() {
        // Only the main text counts; the sub text may be empty.
        return !TextUtils.isEmpty(mainText);
    }

    public StampTraceInfo getSavingParam() {
        // Main and sub text are joined with an underscore, so "A" and "B" give "A_B".
        return new StampTraceInfo(mainText + "_" + subText);
    }

    public Bitmap getSaveBitmap() {
        // ovalBounds holds the oval from the latest draw, including any vertical squash.
        return StampEditActivity.createStampBitmap(this, ovalBounds, margin, accentColor);
    }
}

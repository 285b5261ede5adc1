/*
 * Draws a red stamp: a square or round shape with up to four characters and the user's finger
 * strokes, in one of two modes. In yang mode the strokes, the glyphs and a border ring are filled.
 * In yin mode the shape is filled with the glyphs and strokes cut out. Touch events build
 * currentStroke and push a copy onto undoStack, and undo and redo move strokes between the two
 * stacks. resetRect lays stampRect out from the measured size, retrying later when the size is
 * unknown, and rescales existing strokes through exportStampData and loadStampData. onDraw and
 * getBitmap share drawStamp, where edge mode shifts everything so the stamp's bounds start at the
 * bitmap origin.
 */
package com.privetra.fui.stamp.edit;

import android.annotation.SuppressLint;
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
import com.privetra.fui.log.LogUtils;
import com.privetra.fui.utils.ViewUtils;
import com.privetra.fui.stamp.shape.ShapeBuilder;
import com.privetra.fui.stamp.shape.ShapeMetrics;
import com.privetra.fui.stamp.edit.typeface.PathTypeface;
import com.privetra.fui.stamp.edit.typeface.TypefaceStore;

import java.util.Iterator;
import java.util.Stack;

@SuppressLint("ClickableViewAccessibility")
public class CustomStampView extends View {

	/**
	 * Its length picks the text size and the two-character narrowing in resetRect, and the glyph
	 * layout in buildTextPath.
	 */
	private String text;
	/**
	 * Only stored and copied into exported StampData; drawing does not read it.
	 */
	private float scale;
	/**
	 * A negative value selects a rectangle, and zero or more selects the round shape, so the
	 * default of 0 draws round.
	 */
	private float roundShapeFactor;

	//阳文
	private boolean yang = true;
	/**
	 * Finished strokes, all redrawn every frame and serialized by exportStampData; redoStack keeps
	 * strokes taken off by undo.
	 */
	private Stack<StrokePath> undoStack = new Stack<StrokePath>();
	private Stack<StrokePath> redoStack = new Stack<StrokePath>();

	/**
	 * Stamp area in view coordinates, recomputed by resetRect; it is emptied when layout fails.
	 */
	private Rect stampRect = new Rect();
	/**
	 * Overwritten by insetRect on each call.
	 */
	private Rect scratchRect = new Rect();
	private final Path rectPath = new Path();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Last point accepted into currentStroke; it becomes the next quadratic control point.
	 */
	private float lastX;
	private float lastY;
	private boolean moved = false;

	private final float shadowRadius = ViewUtils.toPixels(0.8f);
	private final float shadowOffset = ViewUtils.toPixels(0.4f);
	private final int shadowColor = Color.BLACK;
	private final int redColor = Color.RED;
	/**
	 * Total room left around the stamp square; resetRect gives half of it to each side.
	 */
	private final int basePadding = ViewUtils.toPixelSize(134);
	private final int topInset = ViewUtils.toPixelSize(0);
	private final int strokeWidth = ViewUtils.toPixelSize(10);

	private final TypefaceStore typefaceStore = new TypefaceStore(0);
	private final ShapeMetrics shapeMetrics = new ShapeMetrics();

	/**
	 * These paths are reused on every draw and overwritten by the method that fills them, so a
	 * returned path is valid only until the next draw.
	 */
	private final Path clipBufferPath = new Path();
	private final Path fillPath = new Path();
	private final Path rectShapePath = new Path();
	private final Path strokeOutlinePath = new Path();
	private final Path circlePath = new Path();
	private final Path combinedPath = new Path();
	/**
	 * Reused for the stroke in progress; finishStroke pushes a copy and resets it.
	 */
	private final StrokePath currentStroke = new StrokePath();
	private final GlyphPaths glyphPaths = new GlyphPaths();
	private final Rect textBounds = new Rect();

	public CustomStampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomStampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomStampView(Context context) {
		super(context);
		init();
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * The paint starts in stroke style, but drawStampShape leaves it in fill style, so stroke
	 * style is set again before each outline is computed.
	 */
	private void init() {
		setFocusable(true);
		setClickable(true);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setColor(redColor);
		setStrokeStyle(strokePaint, strokeWidth);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	String getTypefaceName() {
		return typefaceStore == null ? "" : typefaceStore.getCurrent().getShortPath();
	}

	/**
	 * buildTextPath reads the current typeface's offsets and exportStampData its path, so the
	 * store is updated before the font is applied to textPaint.
	 */
	public void setTypeface(PathTypeface typeface) {
		typefaceStore.setCurrent(typeface);
		Typeface font = ViewUtils.loadTypeface(getContext(), typeface);
		textPaint.setTypeface(font);
		invalidate();
	}

	/**
	 * Re-applies whatever typeface the store reports as selected.
	 */
	public void reloadTypeface() {
		setTypeface(typefaceStore.getSelected());
	}

	private void setStrokeStyle(Paint strokePaint, int strokeWidth) {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
	}

	String getShapeType() {
		return yang ? "Yang" : "Yin";
	}

	/**
	 * Returns the new mode, true meaning yang.
	 */
	public boolean toggleShape() {
		yang = !yang;
		invalidate();
		return yang;
	}

	/**
	 * redoStack is left as it is, so redo can still bring strokes back after a clear.
	 */
	public void clearStrokes() {
		currentStroke.reset();
		undoStack.clear();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stroke coordinates belong to the old layout, so strokes are cleared first; with retry 0
		// no delayed attempt is posted.
		if (w != oldw || h != oldh) {
			clearStrokes();
			resetRect(null, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawStamp(canvas, false);
	}

	/**
	 * Synchronized so getBitmap and onDraw do not interleave on the shared reusable paths and
	 * paints.
	 */
	private synchronized void drawStamp(Canvas canvas, boolean edge) {
		Paint paint = strokePaint;
		Path shapePath = buildShapePath(edge, stampRect, roundShapeFactor);
		// Yang: the stroke outlines, the glyphs and the border ring are united and filled red.
		if (yang) {
			Path clipped = drawStrokes(canvas, paint, edge, shapePath, clipBufferPath);
			Path textPath = buildTextPath(textBounds, glyphPaths, textPaint, text, edge);
			Path stroked = strokeOutline(strokePaint, shapePath);
			Path border = combinePaths(clipped, textPath, stroked);
			drawStampShape(canvas, paint, null, border);
			return;
		}

		// Yin: the shape is filled after the glyphs and stroke outlines are subtracted, so each
		// stroke shows as a blank line.
		Path clipped = drawStrokes(canvas, paint, edge, shapePath, clipBufferPath);
		Path textPath = buildTextPath(textBounds, glyphPaths, textPaint, text, edge);
		// DIFFERENCE changes shapePath in place; it is the reused circlePath or rectShapePath,
		// which buildShapePath rebuilds on the next draw.
		shapePath.op(textPath, Path.Op.DIFFERENCE);
		shapePath.op(clipped, Path.Op.DIFFERENCE);
		drawStampShape(canvas, paint, shapePath, null);
	}

	/**
	 * getFillPath with stroke style turns the shape into a ring strokeWidth wide around its
	 * outline; in fill style it would return the shape unchanged, hence setStrokeStyle first.
	 */
	private Path strokeOutline(Paint strokePaint, Path shapePath) {
		setStrokeStyle(strokePaint, strokeWidth);
		Path stroked = strokeOutlinePath;
		strokePaint.getFillPath(shapePath, stroked);
		return stroked;
	}

	/**
	 * addPath on text changes the path buildTextPath returned; combinedPath is reset first so
	 * nothing from the last frame remains.
	 */
	private Path combinePaths(Path clipped, Path text, Path stroked) {
		Path combined = combinedPath;
		combined.reset();
		Path empty = text;
		empty.addPath(clipped);
		empty.addPath(stroked);
		combined.addPath(clipped);
		combined.addPath(empty);
		combined.addPath(stroked);
		return combined;
	}

	/**
	 * The round shape takes half the rect width as its radius and is centered on the rect.
	 */
	private Path buildShapePath(boolean edge, Rect core, float roundShapeFactor) {
		Path shape;
		boolean rotatable = isRoundEnabled(roundShapeFactor);
		if (rotatable) {
			shape = buildRoundPath(circlePath, core.width() / 2, core.centerX(), core.centerY());
		} else {
			shape = rectToPath(core, rectShapePath);
		}

		if (edge) {
			// Move the shape so that the edge starts at the origin of the bitmap.
			int dx = rotatable ? (int) shapeMetrics.getLeft() : core.left;
			int dy = rotatable ? (int) shapeMetrics.getTop() : core.top;
			// For round shapes the offset comes from shapeMetrics, which buildRoundPath has just
			// passed to ShapeBuilder.
			shape.offset(-dx, -dy);
		}

		return shape;
	}

	/**
	 * Closed rectangle traced clockwise from the top-left corner.
	 */
	private Path rectToPath(Rect rect, Path path) {
		path.reset();
		path.moveTo(rect.left, rect.top);
		path.lineTo(rect.right, rect.top);
		path.lineTo(rect.right, rect.bottom);
		path.lineTo(rect.left, rect.bottom);
		path.close();
		return path;
	}

	/**
	 * The shared shapeMetrics handed to ShapeBuilder here is later read by getEdgeOffset,
	 * getEdgeSize and buildTextPath.
	 */
	private Path buildRoundPath(Path path, float radius, int centerX, int centerY) {
		path.reset();
		ShapeBuilder.buildRound(path, shapeMetrics, roundShapeFactor, radius, centerX, centerY);
		return path;
	}

	/**
	 * buffer is the stencil the canvas is clipped to; shape is the scratch path that gathers
	 * currentStroke and every finished stroke. Returns their stroked outline in fillPath.
	 */
	private Path drawStrokes(Canvas canvas, Paint paint, boolean edge, Path buffer, Path shape) {
		// Needed because the previous drawStampShape left the paint in fill style.
		setStrokeStyle(paint, strokeWidth);
		Path strokes = shape;
		strokes.reset();
		strokes.addPath(currentStroke);
		Iterator<StrokePath> iterator = undoStack.iterator();
		while (iterator.hasNext()) {
			StrokePath path = iterator.next();
			strokes.addPath(path);
		}
		if (yang) {
			clipToEdge(canvas, buffer, strokes, edge);
		} else {
			if (edge) {
				clipToEdge(canvas, buffer, strokes, edge);
			} else {
				// In yin view drawing the clip is the shape grown by half a stroke, plus the
				// shadow offset on the right and bottom, so drawing can reach past the shape edge.
				clipToEdge(canvas, buildEdgePath(stampRect, strokeWidth, shadowOffset, roundShapeFactor), strokes, edge);
			}
		}

		Path filled = fillPath;
		paint.getFillPath(strokes, filled);
		return filled;
	}

	private void clipToEdge(Canvas canvas, Path stencil, Path strokes, boolean edge) {
		// The clip is applied before the strokes are shifted; in edge mode the stencil was already
		// moved to the origin by buildShapePath.
		canvas.clipPath(stencil);

		if (edge) {
			int[] offset = getEdgeOffset();
			// Moves the strokes by the same amount as the shape, so they line up in bitmap
			// coordinates.
			strokes.offset(-offset[0], -offset[1]);
		}
	}

	private Path buildEdgePath(Rect core, int strokeWidth, float diff, float roundShapeFactor) {
		return buildShape(insetRect(core, strokeWidth, diff), roundShapeFactor);
	}

	/**
	 * Example: rect (67,487,1013,1433), stroke 10 and a shadow offset of 1.2 (cast to 1) give
	 * (62,482,1019,1439).
	 */
	private Rect insetRect(Rect rect, int strokeWidth, float diff) {
		// Grows the rect by half the stroke width, plus the shadow offset on the right and bottom.
		Rect outerRect = scratchRect;
		int left = rect.left - strokeWidth / 2;
		int top = rect.top - strokeWidth / 2;
		int right = rect.right + strokeWidth / 2 + (int) diff;
		int bottom = rect.bottom + strokeWidth / 2 + (int) diff;
		outerRect.set(left, top, right, bottom);

		return outerRect;
	}

	/**
	 * Writes into rectPath and, for round shapes, into shapeMetrics as well.
	 */
	private Path buildShape(Rect rect, float roundShapeFactor) {
		return isRoundEnabled(roundShapeFactor) ? buildRoundPath(rectPath, rect.width() / 2, rect.centerX(), rect.centerY()) :
				rectToPath(rect, rectPath);
	}

	// Yang fills the combined strokes, text and border; yin fills the shape with them cut out.
	private void drawStampShape(Canvas canvas, Paint paint, Path source, Path target) {
		paint.setColor(redColor);
		paint.setStyle(Paint.Style.FILL);
		applyShadow(paint);
		if (yang) {
			canvas.drawPath(target, paint);
		} else {
			canvas.drawPath(source, paint);
		}
		// Removed so the shadow layer is set only around this fill.
		paint.clearShadowLayer();
	}

	static boolean isRoundEnabled(float roundShapeFactor) {
		return roundShapeFactor >= 0;
	}

	private void applyShadow(Paint paint) {
		if (paint != null) {
			paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
		}
	}

	/**
	 * Returns true only when a delayed retry was posted; restoring or leaving an unchanged valid
	 * rect returns false.
	 */
	public boolean resetRect(StampData data, int retry) {
		boolean res = false;

		//Calculate the stamp rect inside the view, leaving the base padding around it
		Rect oldRect = new Rect(stampRect);

		// Example with 134 px padding: a 1080x1920 view gives containerSize 946 and a square rect
		// (67,487,1013,1433).
		int containerSize = Math.min(getMeasuredHeight(), getMeasuredWidth()) - basePadding;
		if (getMeasuredWidth() > getMeasuredHeight()) {
			stampRect.set(
					getMeasuredWidth() / 2 - containerSize / 2,
					basePadding / 2 - topInset,
					getMeasuredWidth() / 2 + containerSize / 2,
					getMeasuredHeight() - basePadding / 2 - topInset);
		} else {
			stampRect.set(
					basePadding / 2,
					getMeasuredHeight() / 2 - containerSize / 2 - topInset,
					getMeasuredWidth() - basePadding / 2,
					getMeasuredHeight() / 2 + containerSize / 2 - topInset);
		}

		//Text size depends on the length of the text
		int textSize = getTextSize();

		// Example: containerSize 946 gives textSize 473, so each side moves in by 236 and the
		// width becomes 474.
		if (text != null && text.length() == 2) {
			// Narrow the rect horizontally for two characters
			stampRect.set(stampRect.left + textSize / 2, stampRect.top, stampRect.right - textSize / 2, stampRect.bottom);
		}
		// Example: textSize 473 gives a 42 px downward shift.
		int offsetY = (int) (textSize * 0.09F);
		// Shift the rect down by 9% of the text size
		stampRect.set(stampRect.left, stampRect.top + offsetY, stampRect.right, stampRect.bottom + offsetY);

		LogUtils.info("StampView", "Reset rect old:%s, now:%s, with:%d times left.", oldRect, stampRect, retry);

		// toString equality holds exactly when all four edges match, so only an invalid or changed
		// rect is acted on.
		if (!ViewUtils.isValidRect(stampRect) || !oldRect.toString().equals(stampRect.toString())) {
			// The layout is usable and there is something to carry over, so strokes are rescaled
			// into the new rect.
			if (ViewUtils.isValidRect(stampRect) && (data != null || ViewUtils.isValidRect(oldRect))) {
				// stampRect inited, get new rect, reload stroke data.
				res = restoreFromData(oldRect, stampRect, data);
			} else if (retry > 0) {
				// No usable size yet: the same call is posted again after 50 ms with one retry
				// fewer, until retry reaches 0.
				LogUtils.info("StampView", "Retry count left:%d, with data:%s", retry, data);
				//Unable to get stampRect height, set to empty, and then reset later
				if (!ViewUtils.isValidRect(stampRect)) {
					stampRect.setEmpty();
				}
				//The view may not be measured yet, so try again later.
				postDelayed(() -> retryReset(data, retry), 50L);
				res = true;
			} else if (!ViewUtils.isValidRect(stampRect)) {
				// Out of retries with no usable size: the stamp stays empty and nothing is drawn
				// inside a valid area.
				stampRect.setEmpty();
				oldRect.setEmpty();
				LogUtils.info("StampView", "Try reset fail.");
			}
		}

		return res;
	}

	/**
	 * Counts the retries down so the delayed attempts end.
	 */
	private void retryReset(StampData data, int retry) {
		resetRect(data, retry - 1);
	}

	/**
	 * Without given data the current strokes are exported against the old rect, then loaded
	 * against the new one, which rescales them.
	 */
	private boolean restoreFromData(Rect oldRect, Rect mRect, StampData data) {
		if (data == null) {
			data = exportStampData(oldRect);
		}
		loadStampData(data, mRect);
		return false;
	}

	/**
	 * More than one character halves the size so a 2x2 grid fits; for example containerSize 946
	 * gives 473.
	 */
	private int getTextSize() {
		int containerSize = Math.min(getMeasuredHeight(), getMeasuredWidth()) - basePadding;
		if (!TextUtils.isEmpty(text) && text.length() > 1) {
			return containerSize / 2;
		}
		return containerSize;
	}

	//Builds the text outline, placing up to four characters inside the stamp.
	private Path buildTextPath(Rect textBounds, GlyphPaths paths, Paint paint, String text, boolean edge) {
		// Cleared first, so empty text yields an empty path.
		paths.clear();

		if (TextUtils.isEmpty(text)) {
			return paths.getPath();
		}

		int len = text.length();

		// Reset before measuring, so textBounds is unscaled and the doubling from a
		// three-character call does not carry over.
		paint.setTextScaleX(1);
		int textSize = getTextSize();
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, len, textBounds);
		int centerHorizontal = getMeasuredWidth() / 2;
		float textScaleX = isRoundEnabled(roundShapeFactor) ? shapeMetrics.getTextScaleX() : 1;
		int textWidthScaled = (int) (textBounds.width() * textScaleX);
		paint.setTextScaleX(textScaleX);

		//Baseline that centers the text vertically in the view.
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		// Centers the top-to-bottom box in the view: height 1920, top -400 and bottom 100 give 710
		// + 400 = 1110, a box from 710 to 1210 centered on 960.
		int textBaseLine = (getMeasuredHeight() - fmi.bottom + fmi.top) / 2 - fmi.top;

		PathTypeface pathTypeface = typefaceStore.getCurrent();
		// Per-typeface shifts scale with the text size; the oneChar factor applies only to a
		// single character.
		float xFactor = len == 1 ? pathTypeface.offset.oneChar : 1.0F;
		int xDiff = (int) (xFactor * textSize * pathTypeface.offset.xFactor);
		int yDiff = (int) (textSize * pathTypeface.offset.yFactor);

		// In edge mode the glyphs shift by the same offset as the shape so they land in bitmap
		// coordinates.
		if (edge) {
			int[] edgeSize = getEdgeOffset();
			xDiff += edgeSize[0];
			yDiff += edgeSize[1];
		}
		// One character is centered; two share one column, the first above the baseline and the
		// second below.
		if (len == 1) {
			paint.getTextPath(text, 0, 1, centerHorizontal - textWidthScaled / 2 - xDiff, textBaseLine - yDiff, paths.first);
		} else if (len == 2) {
			paint.getTextPath(text, 0, 1, centerHorizontal - textWidthScaled / 4 - xDiff, textBaseLine - textBounds.height() / 2 - yDiff, paths.first);
			paint.getTextPath(text, 1, 2, centerHorizontal - textWidthScaled / 4 - xDiff, textBaseLine + textBounds.height() / 2 - yDiff, paths.second);
		} else {
			// Three or more: the first character sits in the right column's top row. For text
			// longer than four, only this glyph is placed.
			paint.getTextPath(text, 0, 1, centerHorizontal - xDiff, textBaseLine - textBounds.height() / 2 - yDiff, paths.first);
			// Left column x, one character's share of the scaled width left of center: center 540,
			// width 800 and four characters give 340.
			int charWidthScaled = centerHorizontal - textWidthScaled / len;
			if (len == 3) {
				paint.getTextPath(text, 1, 2, charWidthScaled - xDiff, textBaseLine - textBounds.height() / 2 - yDiff, paths.second);
				// The third character is drawn at double width under the second.
				paint.setTextScaleX(paint.getTextScaleX() * 2);
				paint.getTextPath(text, 2, 3, charWidthScaled - xDiff, textBaseLine + textBounds.height() / 2 - yDiff, paths.third);
			} else if (len == 4) {
				// Four characters fill a 2x2 grid: right column top then bottom, then left column
				// top then bottom.
				paint.getTextPath(text, 1, 2, centerHorizontal - xDiff, textBaseLine + textBounds.height() / 2 - yDiff, paths.second);
				paint.getTextPath(text, 2, 3, charWidthScaled - xDiff, textBaseLine - textBounds.height() / 2 - yDiff, paths.third);
				paint.getTextPath(text, 3, 4, charWidthScaled - xDiff, textBaseLine + textBounds.height() / 2 - yDiff, paths.fourth);
			}
		}

		return paths.getPath();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The tag is true for a press outside the stamp and null inside it.
			setTag(R.id.track_ignore_tag, stampRect.contains((int) x, (int) y) ? null : true);
			startStroke(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			continueStroke(x, y);
			break;
		case MotionEvent.ACTION_UP:
			finishStroke();
			break;
		}
		invalidate();
		// Always consumes the event so move and up events keep arriving.
		return true;
	}

	private void startStroke(float x, float y) {
		currentStroke.reset();
		currentStroke.moveTo(x, y);
		lastX = x;
		lastY = y;
		moved = false;
	}

	private void continueStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Ignore moves shorter than 4 pixels on both axes.
		if (dx >= 4.0F || dy >= 4.0F) {
			// Smooths with a quadratic segment to the midpoint: last (100,100) and new (110,100)
			// give quadTo(100,100,105,100).
			currentStroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			moved = true;
		}
	}

	private void finishStroke() {
		if (moved) {
			currentStroke.lineTo(lastX, lastY);
		} else {
			// A tap with no accepted move becomes a 2 px diagonal, which the stroke width turns
			// into a visible dot.
			currentStroke.lineTo(lastX + 2.0F, lastY + 2.0F);
		}
		// A copy is pushed because currentStroke is reset and reused.
		undoStack.push(new StrokePath(currentStroke));
		currentStroke.reset();
	}

	//Changing the text clears the strokes and recalculates the stamp rect
	public void setText(String text) {
		// resetRect reads text through getTextSize, which is why the assignment comes first.
		this.text = text;//This must be assigned first.
		clearStrokes();
		resetRect(null, 0);
	}

	/**
	 * Moves the newest finished stroke onto redoStack; returns false when there is nothing to
	 * undo.
	 */
	public boolean undo() {
		boolean res = false;
		if (undoStack != null && undoStack.size() > 0) {
			redoStack.push(undoStack.pop());
			invalidate();
			res = true;
		}
		return res;
	}

	/**
	 * Moves the last undone stroke back; returns false when redoStack is empty.
	 */
	public boolean redo() {
		boolean res = false;
		if (redoStack != null && redoStack.size() > 0) {
			undoStack.push(redoStack.pop());
			invalidate();
			res = true;
		}
		return res;
	}

	/**
	 * Overwrites mode and text from data, then rebuilds strokes in baseRect's coordinates; null
	 * data changes nothing.
	 */
	private boolean loadStampData(StampData data, Rect baseRect) {
		if (data == null) {
			return false;
		}

		yang = data.isYang();
		text = data.getText();

		loadPathData(data.getPathCount(), data.getBaseRect(), baseRect, data.getXPoints(), data.getYPoints());
		invalidate();

		return true;
	}

	//Rebuilds the strokes from the stored points, scaled from the base rect to the current rect.
	private boolean loadPathData(int pathCount, Rect baseRect, Rect mRect, CharSequence xSequence, CharSequence ySequence) {
		boolean res = false;
		if (pathCount > 0) {
			String xSource = xSequence.toString();
			String ySource = ySequence.toString();
			String[] xList = xSource.split(";");
			String[] yList = ySource.split(";");
			// Both lists must hold exactly one entry per stroke, or the existing strokes are kept
			// and only an error is logged.
			if (xList.length == pathCount && yList.length == pathCount) {
				for (StrokePath path : undoStack) {
					path.reset();
				}
				undoStack.clear();
				float scaleX = (float) mRect.width() / (float) baseRect.width();
				float scaleY = (float) mRect.height() / (float) baseRect.height();
				LogUtils.info("StampView", "Path scale: %f, %f", scaleX, scaleY);
				// Adding left/scale before scaling lands points at mRect's left: scale 0.5 and
				// left 100 give dx 200, and a stored 60 becomes (60+200)*0.5 = 130.
				int dx = (int) (mRect.left / scaleX);
				int dy = (int) (mRect.top / scaleY);
				Matrix matrix = new Matrix();
				matrix.setScale(scaleX, scaleY);
				for (int i = 0; i < pathCount; i++) {
					String xs = xList[i];
					String ys = yList[i];
					String[] x = xs.split(",");
					String[] y = ys.split(",");
					StrokePath path = new StrokePath();
					path.moveTo(Float.parseFloat(x[0]) + dx, Float.parseFloat(y[0]) + dy);
					// The first value is the moveTo, then pairs form quadTo control and end
					// points, and the last is the lineTo; six values give quads from 1–2 and 3–4
					// and a line to 5.
					for (int j = 1; j < x.length - 2; j += 2) {
						path.quadTo(Float.parseFloat(x[j]) + dx, Float.parseFloat(y[j]) + dy,
								Float.parseFloat(x[j + 1]) + dx, Float.parseFloat(y[j + 1]) + dy);
					}
					path.lineTo(Float.parseFloat(x[x.length - 1]) + dx, Float.parseFloat(y[y.length - 1]) + dy);
					path.transform(matrix);
					undoStack.push(path);
				}
			} else {
				LogUtils.error("StampView", "Initial with error path data.");
			}
			res = true;
		}

		return res;
	}

	public StampData getStampData() {
		// A copy is exported so the data's base rect keeps its value when stampRect is recomputed.
		return exportStampData(new Rect(stampRect));
	}

	//Packs the stamp state and the stroke points, x and y kept apart, with strokes separated by ';'.
	private StampData exportStampData(Rect baseRect) {
		CharSequence xResult = null;
		CharSequence yResult = null;
		int undoCount = undoStack.size();
		LogUtils.info("StampView", "Get data with base rect:%s, path size:%d", baseRect, undoCount);
		if (undoCount > 0) {
			StringBuilder builderX = new StringBuilder();
			StringBuilder builderY = new StringBuilder();
			Iterator<StrokePath> iterator = undoStack.iterator();
			while (iterator.hasNext()) {
				StrokePath path = iterator.next();
				builderX.append(path.formatX(baseRect)).append(";");
				builderY.append(path.formatY(baseRect)).append(";");
			}
			// Drops the trailing ';'; with no strokes both results stay null and the count is 0.
			xResult = builderX.subSequence(0, builderX.lastIndexOf(";"));
			yResult = builderY.subSequence(0, builderY.lastIndexOf(";"));
		}
		return new StampData(yang, scale, roundShapeFactor, text, typefaceStore.getCurrent().path, undoCount, xResult, yResult, baseRect);
	}

	/**
	 * Top-left of the stamp's bounds: from shapeMetrics for round shapes, from stampRect
	 * otherwise.
	 */
	private int[] getEdgeOffset() {
		boolean rotatable = isRoundEnabled(roundShapeFactor);
		int x = rotatable ? (int) shapeMetrics.getLeft() : stampRect.left;
		int y = rotatable ? (int) shapeMetrics.getTop() : stampRect.top;
		return new int[] { x, y };
	}

	/**
	 * Bitmap size for getBitmap, taken from the same source as getEdgeOffset.
	 */
	private int[] getEdgeSize() {
		boolean rotatable = isRoundEnabled(roundShapeFactor);
		int swidth = rotatable ? (int) shapeMetrics.getWidth() : stampRect.width();
		int sheight = rotatable ? (int) shapeMetrics.getHeight() : stampRect.height();
		return new int[] { swidth, sheight };
	}

	//Renders the stamp into a bitmap of the edge size
	public Bitmap getBitmap() {
		clearFocus();
		int[] dimens = getEdgeSize();
		// The bitmap may be null; then nothing is drawn and null is returned.
		Bitmap bitmap = ViewUtils.createBitmap(dimens[0], dimens[1], Bitmap.Config.ARGB_8888, 1);
		if (bitmap != null) {
			final Canvas canvas = new Canvas(bitmap);
			drawStamp(canvas, true);
			// Detaches the bitmap from the temporary canvas once drawing is done.
			canvas.setBitmap(null);
		}
		return bitmap;
	}

	/**
	 * Negative values switch to the rectangle; takes effect on the next draw.
	 */
	public void setRoundShapeFactor(float roundShapeFactor) {
		this.roundShapeFactor = roundShapeFactor;
		invalidate();
	}

}

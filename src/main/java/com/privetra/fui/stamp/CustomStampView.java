/*
 * Draws an editable stamp: a red square frame, up to four characters in a font loaded from assets,
 * and finger strokes that are only recorded inside the frame. resetRect sizes the frame from the
 * measured view. When the frame moves, it serializes the existing strokes against the old frame
 * with buildStampData and replays them into the new frame through applyData and parsePaths. Touch
 * events drive startStroke, extendStroke and endStroke, which share one working path and push
 * finished strokes onto a stack that undo and redo shift between. drawAll renders the same scene
 * to the screen or, through getBitmap, into a bitmap cropped to the frame.
 */
package com.privetra.fui.stamp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.fui.utils.AppUtils;
import com.privetra.fui.loglib.Logger;

import java.util.Stack;

@SuppressLint("ClickableViewAccessibility")
public class CustomStampView extends View {
	/**
	 * When true, strokes and text are red and the frame is a red outline drawn over them; when
	 * false, the frame is filled red and white strokes and text are drawn on top of it.
	 */
	private boolean strokeOnTop = true;
	static final int defaultSize = AppUtils.dipToPx(32);
	static final int smallSize = AppUtils.dipToPx(18);
	private StrokePath path;
	private Paint strokePaint;
	private String text;
	private Paint textPaint;
	/**
	 * strokes holds finished strokes in view coordinates, drawn oldest first; undone holds strokes
	 * removed by undo so redo can push them back.
	 */
	private Stack<StrokePath> strokes = new Stack<>(), undone = new Stack<>();
	private boolean touching;
	private float lastX, lastY;
	/**
	 * Frame rectangle in view coordinates; it is also the touch area and gives the size and origin
	 * of the exported bitmap. It is set empty when no valid frame could be computed.
	 */
	private Rect bounds = new Rect();
	private boolean hasMoved = false;

	private final float shadowRadius = AppUtils.dipToPx(0.8f);
	private final float shadowDx = AppUtils.dipToPx(0.4f), shadowDy = AppUtils.dipToPx(0.4f);

	private final int colorBlack = Color.BLACK, colorRed = Color.RED, colorWhite = Color.WHITE;
	/**
	 * Total margin taken from the shorter view side; half of it lies on each side of the frame.
	 */
	private final int padding = AppUtils.dipToPx(134);
	private final int strokeWidth = AppUtils.dipToPx(8);

	public CustomStampView(Context context) {
		super(context);
		initialize();
	}

	public CustomStampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CustomStampView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize() {
		setFocusable(true);
		path = new StrokePath();
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(colorRed);
		configureStroke();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.LEFT);
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/yizhangfangzhuan.TTF");
		textPaint.setTypeface(typeface);
	}

	private void configureStroke() {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
	}

	public boolean toggleStrokeOrder() {
		strokeOnTop = !strokeOnTop;
		invalidate();
		return strokeOnTop;
	}

	public void clearStrokes() {
		path.reset();
		strokes.clear();
		invalidate();
	}

	/**
	 * Strokes are cleared before reframing, so the rebuild from the old frame inside resetRect has
	 * no strokes to rescale and only text and mode carry over.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			clearStrokes();
			resetRect(null, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawAll(canvas, false);
	}

	/**
	 * The order sets the layering: with strokeOnTop the outlined frame comes last, otherwise the
	 * filled frame comes first so white strokes and text show on it.
	 */
	private void drawAll(Canvas canvas, boolean toBitmap) {
		if (strokeOnTop) {
			drawStrokes(canvas, toBitmap);
			drawText(canvas, textPaint, text, toBitmap);
			drawFrame(canvas, strokePaint, bounds, toBitmap);
		} else {
			drawFrame(canvas, strokePaint, bounds, toBitmap);
			drawStrokes(canvas, toBitmap);
			drawText(canvas, textPaint, text, toBitmap);
		}
	}

	private void drawStrokes(Canvas canvas, boolean toBitmap) {
		// configureStroke runs on every draw because drawFrame may have left the shared paint in
		// FILL style.
		strokePaint.setColor(strokeOnTop ? colorRed : colorWhite);
		configureStroke();
		for (StrokePath strokePath : strokes) {
			if (toBitmap) {
				// For the bitmap, each path is shifted so the frame's top-left becomes the bitmap
				// origin, then shifted back so the stored view coordinates stay unchanged.
				strokePath.offset(-bounds.left, -bounds.top);
				canvas.drawPath(strokePath, strokePaint);
				strokePath.offset(bounds.left, bounds.top);
			} else
				canvas.drawPath(strokePath, strokePaint);
		}
		canvas.drawPath(path, strokePaint);
	}

	private void drawFrame(Canvas canvas, Paint paint, Rect bounds, boolean toBitmap) {
		paint.setColor(colorRed);
		if (strokeOnTop)
			configureStroke();
		else
			paint.setStyle(Paint.Style.FILL);
		if (toBitmap)
			canvas.drawRect(new Rect(0, 0, bounds.width(), bounds.height()), paint);
		else {
			// The shadow is cleared right after drawing so strokes drawn later with the same paint
			// don't inherit it.
			paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, colorBlack);
			canvas.drawRect(bounds, paint);
			paint.clearShadowLayer();
		}
	}

	/**
	 * Example: a 1080x1920 view with padding 402 gives a 678 px square frame at (201, 621, 879,
	 * 1299). Two-character text has size 339, so the frame narrows by 169 per side, and everything
	 * shifts down by (int)(339 * 0.09) = 30. Returns true only when a retry was scheduled.
	 */
	public boolean resetRect(final StampData stampData, final int retryCount) {
		boolean rs = false;
		Rect oldBounds = new Rect(bounds);
		int visualWidth = Math.min(getMeasuredHeight(), getMeasuredWidth()) - padding;
		if (getMeasuredWidth() > getMeasuredHeight())
			bounds.set(getMeasuredWidth() / 2 - visualWidth / 2, padding / 2,
					getMeasuredWidth() / 2 + visualWidth / 2, getMeasuredHeight() - padding / 2);
		else
			bounds.set(padding / 2, getMeasuredHeight() / 2 - visualWidth / 2,
					getMeasuredWidth() - padding / 2, getMeasuredHeight() / 2 + visualWidth / 2);

		int textSize = getTextSize();
		// Two characters are stacked in a single column, so the frame is narrowed horizontally to
		// fit them.
		if (text != null && text.length() == 2) {
			bounds.set(bounds.left + textSize / 2, bounds.top
					, bounds.right - textSize / 2, bounds.bottom);
		}
		int adjustDy = (int) (textSize * 0.09f);
		bounds.set(bounds.left, bounds.top + adjustDy
				, bounds.right, bounds.bottom + adjustDy);
		Logger.debug("StampApp", "Reset rect old:%s, now:%s, with:%d times left.", oldBounds, bounds, retryCount);
		// An unchanged valid frame needs no rescale; the frames are compared through their string
		// forms.
		if (AppUtils.isValidRect(bounds) && oldBounds.toString().equals(bounds.toString())) {
			return false;
		}
		// Given data is applied to the new frame; without data, the current strokes are
		// re-expressed against the old frame and replayed into the new one.
		if (AppUtils.isValidRect(bounds) && (stampData != null || AppUtils.isValidRect(oldBounds))) {
			rs = applyDataOrDefault(oldBounds, bounds, stampData);
		} else if (AppUtils.isValidRect(bounds) && stampData == null) {
			// A valid frame with no data and no previous frame has nothing to rescale; keep it.
			invalidate();
		} else if (retryCount > 0) {
			Logger.debug("StampApp", "Retry count left:%d, with data:%s", retryCount, stampData);
			// An invalid frame can occur before layout has measured the view, so another attempt
			// is posted 50 ms later with one fewer retry.
			if (!AppUtils.isValidRect(bounds))
				bounds.setEmpty();
			// Layout may not be measured yet; try again shortly
			postDelayed(new Runnable() {
				@Override
				public void run() {
					resetRect(stampData, retryCount - 1);
				}
			}, 50);
			rs = true;
		} else {
			bounds.setEmpty();
			oldBounds.setEmpty();
			Logger.debug("StampApp", "Try reset fail.");
		}
		return rs;
	}

	private boolean applyDataOrDefault(Rect oldBounds, Rect bounds, StampData data) {
		if (data == null) {
			data = buildStampData(oldBounds);
		}
		applyData(data, bounds);
		return false;
	}

	/**
	 * Starts from the frame side: full size for a single character or no text, half for 2 to 4
	 * characters, a third for 5 to 9. Longer text throws.
	 */
	private int getTextSize() {
		int visualWidth = Math.min(getMeasuredHeight(), getMeasuredWidth()) - padding;
		if (!TextUtils.isEmpty(text)) {
			int length = text.length();
			if (length > 1 && length <= 4)
				visualWidth /= 2;
			else if (length > 4 && length <= 9)
				visualWidth /= 3;
			else if (length > 9) {
				throw new RuntimeException("too long text:" + text);
			}
		}
		return visualWidth;
	}

	/**
	 * Text is centred on the view rather than on the frame, and in bitmap mode it is moved by the
	 * frame origin.
	 */
	private void drawText(Canvas canvas, Paint paint, String text, boolean toBitmap) {
		int offsetH = 0, offsetV = 0;
		if (toBitmap) {
			offsetH = bounds.left;
			offsetV = bounds.top;
		}
		if (!TextUtils.isEmpty(text)) {
			int length = text.length();
			paint.setColor(strokeOnTop ? colorRed : colorWhite);
			paint.setTextScaleX(1f);
			Rect tempTextBounds = new Rect();
			int textSize = getTextSize();
			if (length == 1) {
				paint.setTextSize(textSize);
				paint.getTextBounds(text, 0, length, tempTextBounds);

				Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
				// Centres the font's top-to-bottom box vertically. Example: height 1920, top -600,
				// bottom 150 gives (1920 - 150 - 600) / 2 + 600 = 1185.
				int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2
						- fontMetrics.top;

				canvas.drawText(text, getMeasuredWidth() / 2 - tempTextBounds.width() / 2 - offsetH
						, baseline - offsetV, paint);
			} else if (length > 1 && length <= 4) {
				if (length < 3) {
					paint.setTextSize(textSize);
					paint.getTextBounds(text, 0, length, tempTextBounds);

					Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
					int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2
							- fontMetrics.top;

					// The measured width spans both characters, so a quarter of it is about half
					// of one glyph, which centres each character; the two are placed above and
					// below the baseline.
					canvas.drawText("" + text.charAt(0), getMeasuredWidth() / 2 - tempTextBounds.width() / 4 - offsetH
							, baseline - tempTextBounds.height() / 2 - offsetV, paint);
					canvas.drawText("" + text.charAt(1), getMeasuredWidth() / 2 - tempTextBounds.width() / 4 - offsetH
							, baseline + tempTextBounds.height() / 2 - offsetV, paint);
				} else {
					paint.setTextSize(textSize);
					paint.getTextBounds(text, 0, length, tempTextBounds);

					Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
					int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2
							- fontMetrics.top;
					// For three or four characters, the first column starts at the view centre and
					// the next one begins one averaged glyph width to the left.
					canvas.drawText("" + text.charAt(0), getMeasuredWidth() / 2 - offsetH
							, baseline - tempTextBounds.height() / 2 - offsetV, paint);
					if (length == 4) {
						canvas.drawText("" + text.charAt(1), getMeasuredWidth() / 2 - offsetH
								, baseline + tempTextBounds.height() / 2 - offsetV, paint);
						canvas.drawText("" + text.charAt(2), getMeasuredWidth() / 2 - tempTextBounds.width() / length - offsetH
								, baseline - tempTextBounds.height() / 2 - offsetV, paint);
						canvas.drawText("" + text.charAt(3), getMeasuredWidth() / 2 - tempTextBounds.width() / length - offsetH
								, baseline + tempTextBounds.height() / 2 - offsetV, paint);
					} else {
						canvas.drawText("" + text.charAt(1), getMeasuredWidth() / 2 - tempTextBounds.width() / length - offsetH
								, baseline - tempTextBounds.height() / 2 - offsetV, paint);
						// With three characters, the last one is stretched to double width under
						// both columns; the scale is reset to 1 at the start of every drawText
						// call.
						paint.setTextScaleX(2f);
						canvas.drawText("" + text.charAt(2), getMeasuredWidth() / 2 - tempTextBounds.width() / length - offsetH
								, baseline + tempTextBounds.height() / 2 - offsetV, paint);
					}
				}
			} else if (length > 9) {
				throw new RuntimeException("too long text:" + text);
			}
		}
	}

	/**
	 * 点击检测
	 */
	private boolean hitTest(MotionEvent event) {
		if (bounds == null)
			return false;
		float x = event.getX();
		float y = event.getY();
		return bounds.contains((int) x, (int) y);
	}

	/**
	 * A stroke ends when the finger leaves the frame and a new one starts when it comes back in;
	 * every event is consumed and triggers a redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = hitTest(event); // 点击检测
				if (touching) {
					startStroke(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				boolean inside = hitTest(event); // 实时检测
				if (touching)
					if (inside)
						extendStroke(x, y);
					else {
						endStroke();
						touching = false;
					}
				else if (inside) {
					startStroke(x, y);
					touching = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touching)
					endStroke();
				touching = false;
				break;
		}
		invalidate();
		return true;
	}

	private void startStroke(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
		hasMoved = false;
	}

	private void extendStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 4 px on both axes are ignored, so jitter doesn't add segments.
		if (dx >= 4 || dy >= 4) {
			// Curving through the previous point to the midpoint smooths the stroke between touch
			// samples.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			hasMoved = true;
		}
	}

	private void endStroke() {
		// A tap without movement gets a 2 px diagonal segment so that it still draws as a dot.
		if (hasMoved)
			path.lineTo(lastX, lastY);
		else
			path.lineTo(lastX + 2, lastY + 2);
		// The working path is reset for the next stroke after the finished one is pushed.
		strokes.push(new StrokePath(path));
		path.reset();
	}

	/**
	 * 更新文字
	 * @param text
	 */
	public void setText(String text) {
		// Changing the text changes the text size and, for two characters, the frame width, so
		// strokes are discarded and the frame is recomputed.
		this.text = text;
		clearStrokes(); // 清空笔触
		resetRect(null, 0);
	}

	public boolean undo() {
		if (strokes != null && strokes.size() > 0) {
			undone.push(strokes.pop());
			invalidate();
			return true;
		}
		return false;
	}

	public boolean redo() {
		if (undone != null && undone.size() > 0) {
			strokes.push(undone.pop());
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * oldRect is the target frame; it is passed to parsePaths as the rectangle to insert into.
	 */
	private boolean applyData(StampData stampData, Rect oldRect) {
		boolean rs = false;
		if (stampData == null) {
			return rs;
		}
		strokeOnTop = stampData.isStrokeOnTop();
		text = stampData.getText();
		parsePaths(stampData.getPathCount(), stampData.getRect(), oldRect, stampData.getXPaths(), stampData.getYPaths());
		invalidate();
		rs = true;
		return rs;
	}

	/**
	 * 初始化笔触数据
	 *
	 * @param size 笔触数量
	 * @param oldRect 原始画布矩形
	 * @param xPaths 笔触x数据
	 * @param yPaths 笔触y数据
	 */
	private boolean parsePaths(int size, Rect oldRect, Rect insertRect, CharSequence xPaths, CharSequence yPaths) {
		boolean rs = false;
		if (size > 0) {
			String xSb = xPaths.toString(), ySb = yPaths.toString();
			String[] xPath = xSb.split(";"), yPath = ySb.split(";");
			// Strokes are separated by ';' and coordinates within a stroke by ','; a count
			// mismatch keeps the current strokes.
			if (xPath.length != size || yPath.length != size) {
				Logger.error("StampApp", "Initial with error path data.");
			} else {
				for (StrokePath strokePath : strokes) {
					strokePath.reset(); // 清空路径
				}
				strokes.clear();
				// Adding rect.left / scale before scaling yields x * scale + left. Example: an old
				// width of 600 and a new width of 300 give 0.5; x 100 with left 200 gives dx 400
				// and (100 + 400) * 0.5 = 250.
				float scaleX = (float) insertRect.width() / oldRect.width();
				float scaleY = (float) insertRect.height() / oldRect.height();
				Logger.debug("StampApp", "Path scale: %f, %f", scaleX, scaleY);
				int dx = (int) (insertRect.left / scaleX), dy = (int) (insertRect.top / scaleY);
				Matrix m = new Matrix();
				m.setScale(scaleX, scaleY);
				for (int i = 0; i < size; i++) {
					String x = xPath[i], y = yPath[i];
					String[] xes = x.split(","), yes = y.split(",");
					StrokePath strokePath = new StrokePath();
					strokePath.moveTo(Float.parseFloat(xes[0]) + dx, Float.parseFloat(yes[0]) + dy);
					// Example with six coordinates: index 0 is moveTo, (1,2) and (3,4) are quadTo
					// pairs, and index 5 is the closing lineTo.
					for (int j = 1; j < xes.length - 2; j += 2) {
						strokePath.quadTo(Float.parseFloat(xes[j]) + dx, Float.parseFloat(yes[j]) + dy
								, Float.parseFloat(xes[j + 1]) + dx, Float.parseFloat(yes[j + 1]) + dy);
					}
					strokePath.lineTo(Float.parseFloat(xes[xes.length - 1]) + dx, Float.parseFloat(yes[yes.length - 1]) + dy);
					strokePath.transform(m);
					strokes.push(strokePath);
				}
			}
			rs = true;
		}
		return rs;
	}

	public StampData getStampData() {
		Rect rect = new Rect(bounds);
		return buildStampData(rect);
	}

	/**
	 * Each stroke's coordinates are written against rect and joined with ';'. With no strokes,
	 * both coordinate sequences stay null and the count is 0, so parsePaths skips parsing.
	 */
	private StampData buildStampData(Rect rect) {
		int size = strokes.size();
		Logger.debug("StampApp", "Get data with base rect:%s, path size:%d", rect, size);
		CharSequence xPaths = null, yPaths = null;
		if (size > 0) {
			StringBuilder sbX = new StringBuilder(), sbY = new StringBuilder();
			for (StrokePath strokePath : strokes) {
				sbX.append(strokePath.toXString(rect)).append(";");
				sbY.append(strokePath.toYString(rect)).append(";");
			}
			xPaths = sbX.subSequence(0, sbX.lastIndexOf(";"));
			yPaths = sbY.subSequence(0, sbY.lastIndexOf(";"));
		}
		return new StampData(strokeOnTop, text, size, xPaths, yPaths, rect);
	}

	public Bitmap getBitmap() {
		clearFocus();
		// The bitmap is the size of the frame; drawAll in bitmap mode translates the content into
		// it, and the canvas is detached afterwards.
		Bitmap bitmap = AppUtils.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888, 1);
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			drawAll(canvas, true);
			canvas.setBitmap(null);
		}
		return bitmap;
	}
}

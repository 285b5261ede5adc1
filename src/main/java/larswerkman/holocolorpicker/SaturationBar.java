/*
 * Draws a bar whose gradient runs from white to a full hue and turns the selector's position on it
 * into a color with that hue, the chosen saturation and a value of 1. setColor sets the hue and
 * keeps the current position, while touch drags, setSaturation and onSizeChanged move the
 * selector. Each of these updates the color field from the position through
 * updateColorFromPosition. When a ColorPicker is attached, new colors are pushed into its center
 * and its value and opacity bars. A listener hears of changes during drags only.
 */
package larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;

public class SaturationBar extends View {
	
	/**
	 * Interface definition for a callback to be invoked when the saturation
	 * changed.
	 * 
	 */
	public interface OnSaturationChangedListener {
		/**
		 * Called when the color saturation has changed.
		 * 
		 * @param color
		 *            the current color, see {@link Color}
		 */
		public void onSaturationChanged(int color);
	}
	
	/**
	 * color variable used to keep track of the selected color.
	 */
	private int color, preferredSize, length, padding, thickness,
			selectorPosition;
	
	/**
	 * HSV array to build colors
	 */
	private float hsv[];
	
	/**
	 * Linear Gradient Shader, used to set the Shader to the Paint according to
	 * the size
	 */
	private Shader gradientShader;
	
	/**
	 * Paint used to draw the bar onto the canvas.
	 */
	private Paint barPaint, ringPaint, colorPaint;
	
	private RectF bounds;
	
	/**
	 * Reciprocal scale factors: with a length of 240 px, satPerPixel is about 0.00417 and
	 * pixelsPerSat is 240, so a selector 120 px into the bar means a saturation of 0.5.
	 */
	private float satPerPixel, pixelsPerSat;
	
	private OnSaturationChangedListener onSaturationChangedListener;
	
	/**
	 * Stops repeated listener calls while a drag keeps landing on the same color.
	 */
	private int lastNotifiedColor;
	
	private ColorPicker colorPicker;
	
	private boolean horizontal, touching;
	
	private int innerRadius;

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// All sizes scale with screen density; at density 2 the bar is 8 px thick and 480 px long,
		// with 24 px of padding and a 16 px inner circle.
		float density = getResources().getDisplayMetrics().density;
		thickness = Math.round(4 * density);
		preferredSize = length = Math.round(240 * density);
		padding = Math.round(12 * density);
		innerRadius = Math.round(8 * density);
		horizontal = true;
		hsv = new float[3];
		bounds = new RectF();
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(0x81000000);
		colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		color = Color.WHITE;
		colorPaint.setColor(color);
	}
	
	/**
	 * Sets the OnSaturationChangedListener to the implementing class.
	 * 
	 * @param listener
	 *            implementing class
	 */
	public void setOnSaturationChangedListener(
			OnSaturationChangedListener listener) {
		this.onSaturationChangedListener = listener;
	}
	
	/**
	 * Gets the OnSaturationChangedListener that's implementing this class.
	 * 
	 * @return the current listener
	 */
	public OnSaturationChangedListener getOnSaturationChangedListener() {
		return onSaturationChangedListener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Extent of the view along the bar
		int extent = preferredSize + padding * 2;
		// Only the dimension along the bar is negotiated. With no size constraint (UNSPECIFIED),
		// the preferred length plus padding is used.
		int measureSpec = widthMeasureSpec;
		if (!horizontal) {
			measureSpec = heightMeasureSpec;
		}
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			extent = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			extent = Math.min(extent, size);
		}
		length = extent - padding * 2;
		// The cross dimension is fixed at twice the padding, because the selector ring drawn in
		// onDraw has a radius of padding. For example, at density 2 with AT_MOST 400 px, the
		// extent is min(528, 400) = 400 and length is 352.
		if (!horizontal) {
			setMeasuredDimension(padding * 2, length + (padding * 2));
		} else {
			setMeasuredDimension(length + (padding * 2), padding * 2);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int endHorizontal, endVertical;
		if (horizontal) {
			endHorizontal = length + padding;
			endVertical = thickness;
			length = w - (padding * 2);
			// The bar rectangle is thickness wide across the bar, centered on the line at padding
			// where the selector circles are drawn.
			bounds.set(padding, padding - (endVertical / 2), padding + length,
					padding + (endVertical / 2));
		} else {
			endHorizontal = thickness;
			endVertical = length + padding;
			length = h - (padding * 2);
			bounds.set(padding - (endHorizontal / 2), padding,
					padding + (endHorizontal / 2), padding + length);
		}
		if (!isInEditMode()) {
			gradientShader = new LinearGradient(padding, 0, endHorizontal,
					endVertical, new int[] { Color.WHITE,
							Color.HSVToColor(255, hsv) }, null, Shader.TileMode.CLAMP);
		} else {
			gradientShader = new LinearGradient(padding, 0, endHorizontal,
					endVertical, new int[] { Color.WHITE, 0xFF81FF00 }, null,
					Shader.TileMode.CLAMP);
			// In the layout editor a fixed sample hue is used, and the selector is placed at the
			// fully saturated end.
			Color.colorToHSV(0xFF81FF00, hsv);
		}
		barPaint.setShader(gradientShader);
		satPerPixel = 1f / length;
		pixelsPerSat = length / 1f;
		float[] colorHSV = new float[3];
		Color.colorToHSV(color, colorHSV);
		if (!isInEditMode()) {
			// Puts the selector back at the current color's saturation for the new length; for
			// example, saturation 0.25 with length 352 and padding 24 gives 88 + 24 = 112.
			selectorPosition = Math
					.round((pixelsPerSat * colorHSV[1]) + padding);
		} else {
			selectorPosition = length + padding;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(bounds, barPaint);
		int cX, cY;
		if (horizontal) {
			cX = selectorPosition;
			cY = padding;
		} else {
			cX = padding;
			cY = selectorPosition;
		}
		// The outer ring has a radius equal to the padding and the inner circle is filled with the
		// selected color, so the selector always reaches the view's edges across the bar.
		canvas.drawCircle(cX, cY, padding, ringPaint);
		canvas.drawCircle(cX, cY, innerRadius, colorPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps a scrolling parent from taking over the gesture while the user drags along the
		// bar.
		getParent().requestDisallowInterceptTouchEvent(true);
		float trackTouch;
		if (horizontal) {
			trackTouch = event.getX();
		} else {
			trackTouch = event.getY();
		}
		switch (event.getAction()) {
		// A press inside the bar only moves the selector and recolors it; the picker and the
		// listener are not updated until a move follows.
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (trackTouch >= padding && trackTouch <= (padding + length)) {
				selectorPosition = Math.round(trackTouch);
				updateColorFromPosition(Math.round(trackTouch));
				colorPaint.setColor(color);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				if (trackTouch >= padding
						&& trackTouch <= (padding + length)) {
					selectorPosition = Math.round(trackTouch);
					updateColorFromPosition(Math.round(trackTouch));
					colorPaint.setColor(color);
					if (colorPicker != null) {
						colorPicker.setNewCenterColor(color);
						colorPicker.changeValueBarColor(color);
						colorPicker.changeOpacityBarColor(color);
					}
					invalidate();
				} else if (trackTouch < padding) {
					selectorPosition = padding;
					color = Color.WHITE;
					colorPaint.setColor(color);
					if (colorPicker != null) {
						colorPicker.setNewCenterColor(color);
						colorPicker.changeValueBarColor(color);
						colorPicker.changeOpacityBarColor(color);
					}
					invalidate();
				} else if (trackTouch > (padding + length)) {
					selectorPosition = padding + length;
					color = Color.HSVToColor(hsv);
					colorPaint.setColor(color);
					if (colorPicker != null) {
						colorPicker.setNewCenterColor(color);
						colorPicker.changeValueBarColor(color);
						colorPicker.changeOpacityBarColor(color);
					}
					invalidate();
				}
			}
			// This check runs on every move event, even one that arrives when touching is false,
			// but it only calls the listener when the color differs from the last one reported.
			if (onSaturationChangedListener != null) {
				if (lastNotifiedColor != color) {
					onSaturationChangedListener.onSaturationChanged(color);
					lastNotifiedColor = color;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			break;
		}
		// Consuming every event, including presses outside the bar, keeps the following move and
		// up events coming to this view.
		return true;
	}
	
	/**
	 * Set the color of the {@link SaturationBar}. The parameter will be a full
	 * hue color (100% saturation/value).
	 * 
	 * @param hueColor
	 *            the base color
	 */
	public void setColor(int hueColor) {
		/*
		 * We have to draw a new gradient. We use the opportunity to also keep
		 * the original HUE color.
		 */
		int endHorizontal, endVertical;
		if (horizontal) {
			endHorizontal = length + padding;
			endVertical = thickness;
		} else {
			endHorizontal = thickness;
			endVertical = length + padding;
		}
		// Recomputing the color from the existing selectorPosition keeps the chosen saturation
		// while the hue changes.
		Color.colorToHSV(hueColor, hsv);
		gradientShader = new LinearGradient(padding, 0, endHorizontal,
				endVertical, new int[] { Color.WHITE, hueColor }, null,
				Shader.TileMode.CLAMP);
		barPaint.setShader(gradientShader);
		updateColorFromPosition(selectorPosition);
		colorPaint.setColor(color);
		if (colorPicker != null) {
			colorPicker.setNewCenterColor(color);
			// Only one bar is updated here: the value bar if there is one, otherwise the opacity
			// bar.
			if (colorPicker.hasValueBar()) {
				colorPicker.changeValueBarColor(color);
			} else if (colorPicker.hasOpacityBar()) {
				colorPicker.changeOpacityBarColor(color);
			}
		}
		invalidate();
	}
	
	/**
	 * Set the saturation of the {@link SaturationBar}. The parameter must be
	 * between 0 and 1.
	 * 
	 * @param sat
	 *            the saturation
	 */
	public void setSaturation(float sat) {
		// Move the selectorPosition accordingly.
		selectorPosition = Math.round(pixelsPerSat * sat) + padding;
		// pixelsPerSat comes from onSizeChanged, so the position is only meaningful once the view
		// has been sized.
		updateColorFromPosition(selectorPosition);
		colorPaint.setColor(color);
		if (colorPicker != null) {
			colorPicker.setNewCenterColor(color);
			colorPicker.changeValueBarColor(color);
			colorPicker.changeOpacityBarColor(color);
		}
		invalidate();
	}
	
	private void updateColorFromPosition(int pos) {
		// Make sure we don't go out of bounds.
		int satPos = pos - padding;
		if (satPos < 0) {
			satPos = 0;
		} else if (satPos > length) {
			satPos = length;
		}
		float sat = satPerPixel * satPos;
		color = Color.HSVToColor(new float[] { hsv[0], sat, 1f });
	}
	
	/**
	 * Get the currently selected color.
	 * 
	 * @return the currently selected color.
	 */
	public int getColor() {
		return color;
	}
	
	/**
	 * @param colorPicker
	 *            the colorPicker to set
	 */
	public void setColorPicker(ColorPicker colorPicker) {
		this.colorPicker = colorPicker;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putParcelable("parent", superState);
		// The hsv array is saved for its hue, and the saturation is read back from the current
		// color.
		state.putFloatArray("color", hsv);
		float[] colorHSV = new float[3];
		Color.colorToHSV(color, colorHSV);
		state.putFloat("saturation", colorHSV[1]);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle savedState = (Bundle) state;
		super.onRestoreInstanceState(savedState.getParcelable("parent"));
		// setColor must run first, because it restores the hue in hsv that setSaturation then uses
		// to build the color.
		setColor(Color.HSVToColor(savedState.getFloatArray("color")));
		setSaturation(savedState.getFloat("saturation"));
	}
}

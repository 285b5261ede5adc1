/*
 * Turns a bitmap into a circular one by passing it through BitmapUtils.toCircle, then clipping the
 * result to an oval path spanning its full bounds, centred on its midpoint with a factor of 1.
 */
package com.privetra.fui.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privetra.fui.core.ShapeFilter;

public class CircleShapeFilter implements ShapeFilter {

	@Override
	public Bitmap apply(Bitmap bitmap) {
		bitmap = BitmapUtils.toCircle(bitmap);
		Path path = new Path();
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		path.addOval(rect, Path.Direction.CW);
		return BitmapUtils
			.clipToPathShrunk(bitmap, path, new PointF(bitmap.getWidth() / 2, bitmap.getHeight() / 2), 1f).getBitmap();
	}

	@Override
	public String getName() {
		// This name is the filter's key string.
		return "circle";
	}

}

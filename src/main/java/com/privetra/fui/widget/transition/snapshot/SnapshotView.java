package com.privetra.fui.widget.transition.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.privetra.fui.widget.transition.TransitionTarget;

/**
 * Shows a picture of a view taken when the source is set, over an optional background colour.
 */
public class SnapshotView extends View implements TransitionTarget {

  private Bitmap bitmap;
  private int bgColor;

  public SnapshotView(Context context) {
    super(context);
  }

  /**
   * Draws the source as it is now; a source with no size gives no picture.
   */
  public void setSourceView(View source) {
    if (source.getWidth() <= 0 || source.getHeight() <= 0) {
      return;
    }
    bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    source.draw(new Canvas(bitmap));
  }

  public void setBgColor(int color) {
    bgColor = color;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(bgColor);
    if (bitmap != null && !bitmap.isRecycled()) {
      canvas.drawBitmap(bitmap, 0, 0, null);
    }
  }

  @Override
  public void start() {
    invalidate();
  }

  @Override
  public void update(long timeMs, float percent) {
  }

  @Override
  public void stop(boolean bitmapRecycle) {
    if (bitmapRecycle && bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }
}

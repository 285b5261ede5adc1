/*
 * Nine-patch drawable that keeps its own reference to the source bitmap, so it can be returned by
 * getSourceBitmap and checked before each draw.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;

public class SafeNinePatchDrawable extends NinePatchDrawable {
  private final Bitmap bitmap;

  public SafeNinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
    super(res, bitmap, chunk, padding, srcName);
    this.bitmap = bitmap;
  }

  public Bitmap getSourceBitmap() {
    return bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    // An unusable bitmap is logged and skipped. Unlike SafeBitmapDrawable, exceptions from
    // super.draw are not caught.
    if (!BitmapUtils.isBitmapUsable(bitmap)) {
      Logger.log("FrameApp", "invalid nine patch drawable.");
      return;
    }

    super.draw(canvas);
  }
}

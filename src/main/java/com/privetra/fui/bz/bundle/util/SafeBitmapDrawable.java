/*
 * BitmapDrawable whose draw skips bitmaps that BitmapUtils reports unusable. It logs any
 * RuntimeException thrown while drawing instead of letting it escape.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.privetra.fui.utils.bitmap.BitmapUtils;
import com.privetra.fui.utils.loglib.Logger;

public class SafeBitmapDrawable extends BitmapDrawable {
  public SafeBitmapDrawable(Resources res, Bitmap bitmap) {
    super(res, bitmap);
  }

  @Override
  public void draw(Canvas canvas) {
    final Bitmap origin = getBitmap();
    if (!BitmapUtils.isBitmapUsable(origin)) {
      Logger.log("FrameApp", "invalid bitmap drawable.");
      return;
    }

    try {
      super.draw(canvas);
    } catch (RuntimeException e) {
      Logger.error("FrameApp", e, "");
    }
  }
}

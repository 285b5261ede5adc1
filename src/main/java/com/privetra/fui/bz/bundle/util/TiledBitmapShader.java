/*
 * Bitmap shader that also remembers its source bitmap, a key and an id, so the tile can be
 * identified and its bitmap recycled later.
 */
package com.privetra.fui.bz.bundle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

import com.privetra.fui.pickers.items.TextureItem;
import com.privetra.fui.utils.bitmap.BitmapUtils;

public class TiledBitmapShader extends BitmapShader {
  private final int resId;
  private final Bitmap bitmap;
  private final String key;

  private Shader.TileMode tileMode;
  private int tileSize;

  public TiledBitmapShader(TiledResourceDrawable drawable, int resId) {
    // Tiles with the drawable's own x and y modes. On this path tileMode stays null and tileSize
    // stays 0.
    super(drawable.getBitmap(), drawable.getTileModeX(), drawable.getTileModeY());
    this.bitmap = drawable.getBitmap();
    this.key = drawable.getKey();
    this.resId = resId;
  }

  public TiledBitmapShader(Bitmap bitmap, TextureItem item) {
    // Uses one tile mode for both axes. tileSize is taken from item.resId, and resId from
    // item.tag.
    super(bitmap, item.tileMode, item.tileMode);
    this.resId = item.tag;
    this.bitmap = bitmap;
    this.tileMode = item.tileMode;
    this.tileSize = item.resId;
    this.key = item.key;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public String getKey() {
    return key;
  }

  public int getTileSize() {
    return tileSize;
  }

  /**
   * Recycles the source bitmap; the result is whatever BitmapUtils.recycleBitmap returns for it.
   */
  public boolean recycleBitmap() {
    return BitmapUtils.recycleBitmap(bitmap);
  }
}

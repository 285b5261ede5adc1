/*
 * Tiled bitmap drawable for a texture that keeps the texture's id and key, so a copy or a shader
 * can carry them on.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.pickers.items.TextureItem;

public class TiledResourceDrawable extends SafeBitmapDrawable {
  private final int resId;
  private final String key;

  public TiledResourceDrawable(TiledResourceDrawable tiledResourceDrawable, Bitmap bitmap) {
    super(BaseApplication.getInstance().getResources(), bitmap);
    // Copies the source's tile modes, id and key onto a new bitmap, using the application's
    // resources.
    setTileModeXY(tiledResourceDrawable.getTileModeX(), tiledResourceDrawable.getTileModeY());
    setFilterBitmap(true);
    setDither(true);
    setAntiAlias(true);

    this.resId = tiledResourceDrawable.resId;
    this.key = tiledResourceDrawable.key;
  }

  public TiledResourceDrawable(Context context, TextureItem sticker) {
    // Decodes the bitmap from sticker.resId but stores sticker.tag as resId, so getResId returns
    // the tag.
    super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), sticker.resId));
    setTileModeXY(sticker.tileMode, sticker.tileMode);
    setFilterBitmap(true);
    setDither(true);
    setAntiAlias(true);

    this.resId = sticker.tag;
    this.key = sticker.key;
  }

  public String getKey() {
    return key;
  }

  public int getResId() {
    return resId;
  }
}

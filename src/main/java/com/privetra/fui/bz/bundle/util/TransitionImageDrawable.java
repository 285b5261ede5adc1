/*
 * Two-layer transition drawable that inspects its second layer once, at construction. A tiled
 * resource layer becomes a TiledBitmapShader and a file layer is remembered; getPath, getBitmap
 * and recycleShader then read whichever was found.
 */
package com.privetra.fui.bz.bundle.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;

public class TransitionImageDrawable extends TransitionDrawable {
  private final boolean flipped;
  private TiledBitmapShader shaderDrawable;
  private FilePathDrawable filePathDrawable;

  public TransitionImageDrawable(Drawable[] layers, int tag, boolean flipped) {
    super(layers);
    // layers needs at least two entries. Any other layer type leaves both fields null, so getPath
    // returns "" and getBitmap returns null.
    if (layers[1] instanceof TiledResourceDrawable) {
      this.shaderDrawable = new TiledBitmapShader((TiledResourceDrawable) layers[1], tag);
    } else if (layers[1] instanceof FilePathDrawable) {
      this.filePathDrawable = (FilePathDrawable) layers[1];
    }
    this.flipped = flipped;
  }

  public TiledBitmapShader getShaderDrawable() {
    return shaderDrawable;
  }

  public Bitmap getBitmap() {
    return filePathDrawable == null ? null : filePathDrawable.getBitmap();
  }

  public String getPath() {
    // A non-empty file path takes precedence over the shader key.
    if (filePathDrawable != null && !TextUtils.isEmpty(filePathDrawable.getFilePath())) {
      return filePathDrawable.getFilePath();
    } else if (shaderDrawable != null) {
      return shaderDrawable.getKey();
    } else {
      return "";
    }
  }

  public boolean hasGradient() {
    // Reads the second layer at call time rather than the one inspected in the constructor.
    Drawable origin = getDrawable(1);
    return origin instanceof GradientDrawable;
  }

  public boolean isFlipped() {
    return flipped;
  }

  public boolean recycleShader() {
    return shaderDrawable != null && shaderDrawable.recycleBitmap();
  }
}

/*
 * Bitmap drawable that remembers the file path its bitmap came from.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.bz.crop.BitmapCropper;
import com.privetra.fui.utils.UiUtils;

public class FilePathDrawable extends SafeBitmapDrawable {
  private final String filePath;

  /**
   * Reuses the source drawable's path with a new bitmap, taking resources from the application
   * instance.
   */
  public FilePathDrawable(FilePathDrawable filePathDrawable, Bitmap bitmap) {
    super(BaseApplication.getInstance().getResources(), bitmap);
    this.filePath = filePathDrawable.filePath;
  }

  public FilePathDrawable(Context context, String filePath) {
    // Decodes the file at full size. BitmapFactory returns null for a file it cannot decode.
    super(context.getResources(), BitmapFactory.decodeFile(filePath));
    this.filePath = filePath;
  }

  public FilePathDrawable(Resources resources, String filePath) {
    // Decodes the file scaled against UiUtils.screenWidth through BitmapCropper.
    super(resources, BitmapCropper.decodeScaled(filePath, UiUtils.screenWidth));
    this.filePath = filePath;
  }

  public String getFilePath() {
    return filePath;
  }
}

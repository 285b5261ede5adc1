/*
 * Host state FilterController needs: readiness, the preview's parent, photo bounds, the source
 * bitmap, and a receiver for rendered bitmaps.
 */
package com.privetra.fui.photoedit.process;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

public interface ProcessCallback {
    boolean isReady();
    ViewGroup getFilterCoverRoot();
    Rect getPhotoRect();
    Bitmap getOriginImage();
    void setBitmap(Bitmap bitmap);
}

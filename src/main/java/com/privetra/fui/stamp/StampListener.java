/*
 * Callbacks a stamp view uses to report changes, saves, moves, edits and title text to its host,
 * and to get drag bounds.
 */
package com.privetra.fui.stamp;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.privetra.fui.bz.stamp.edit.StampSerializable;

public interface StampListener {

    void onStampChanged(int position, boolean removing);
    boolean onStampSaved(StampSerializable stampSerializable, Bitmap stampBitmap);
    void setTitle2(String title);
    void onStampMoved(int position, int showIndex);
    void onStampEdited();
    Rect getStampBounds();
}

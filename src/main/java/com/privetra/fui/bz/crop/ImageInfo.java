/*
 * Holds a bitmap together with its rotation in degrees and its source Uri. It derives the rotated
 * width and height and the Matrix that draws the bitmap upright inside those bounds.
 */
package com.privetra.fui.bz.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.privetra.fui.utils.bitmap.BitmapUtils;

class ImageInfo {
    private Uri uri;
    private Bitmap bitmap;
    private int rotation;

    public ImageInfo(Bitmap bitmap, int rotation, Uri uri) {
         this.bitmap = bitmap;
         // The remainder keeps the sign of the input, so 450 becomes 90 and -90 stays -90.
         this.rotation = rotation % 360;
         this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation%360;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
	    return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Matrix getImageMatrix() {
        Matrix result = new Matrix();
        if(bitmap!=null){
            if(rotation!=0){
                // Centres the bitmap on the origin, rotates it, then moves it to the centre of the
                // rotated bounds. A 400x200 bitmap at 90 degrees shifts by -200,-100, then by
                // 100,200, so it fills 200x400.
                result.preTranslate(-(bitmap.getWidth()/2),-(bitmap.getHeight()/2));
                result.postRotate(rotation);
                result.postTranslate(getWidth()/2,getHeight()/2);
            }
        }
        return result;
    }

    public boolean isSideways() {
        // Odd quarter turns swap the sides: 90, 270 and -90 count as sideways, 180 does not, and
        // angles under 90 truncate to zero.
        return (rotation / 90) % 2 != 0;
    }

    public int getHeight() {
        if(bitmap==null)
            return 0;
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getWidth() {
        if(bitmap==null)
            return 0;
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public void recycle(){
        BitmapUtils.recycleBitmap(bitmap);
    }

}

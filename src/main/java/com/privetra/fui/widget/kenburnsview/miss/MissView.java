package com.privetra.fui.widget.kenburnsview.miss;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Backdrop picture with a Ken Burns effect: the bitmap fills the view and slowly zooms in and out
 * for as long as it is shown.
 */
public class MissView extends AppCompatImageView {

    public MissView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public MissView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        ScaleAnimation zoom = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoom.setDuration(10000);
        zoom.setRepeatCount(Animation.INFINITE);
        zoom.setRepeatMode(Animation.REVERSE);
        startAnimation(zoom);
    }
}

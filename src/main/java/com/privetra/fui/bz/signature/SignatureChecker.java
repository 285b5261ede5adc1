package com.privetra.fui.bz.signature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.privetra.fui.R;
import com.privetra.fui.widget.verticaledittext.VerticalEditText;

/**
 * The signature drawn on a saved image: its background box and the bitmap of its edit text. Also
 * tells which touched views may be tracked (views tagged track_ignore_tag are not).
 */
public class SignatureChecker {
    private final VerticalEditText editText;

    public SignatureChecker(VerticalEditText editText) {
        this.editText = editText;
    }

    public static void drawStamp(Canvas canvas, StampParams params) {
        if (params.bounds != null) {
            VerticalEditText.drawSignature(canvas, params);
        }
    }

    public static boolean isTrackable(View view) {
        return view.getTag(R.id.track_ignore_tag) == null;
    }

    /**
     * The signature as it stands over the photo: text, place, size, typeface, and its background
     * box and colour when the box is shown.
     */
    public StampParams getParams() {
        return new StampParams().setText(editText.getText().toString())
                .setVisible(editText.getVisibility() == View.VISIBLE)
                .setPosition(editText.getLeft(), editText.getTop())
                .setBounds(editText.isNeedDrawBg() ? editText.getBgRectForBatchSavingDraw() : null)
                .setOpacity(editText.getBgColor())
                .setScale(editText.getSizeScale())
                .setTypeface(editText.getPathTypeface());
    }

    /**
     * The edit text as drawn on screen; null before it has a size.
     */
    public Bitmap getBitmap(StampParams params) {
        if (editText.getWidth() <= 0 || editText.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(editText.getWidth(), editText.getHeight(), Bitmap.Config.ARGB_8888);
        editText.draw(new Canvas(bitmap));
        return bitmap;
    }
}

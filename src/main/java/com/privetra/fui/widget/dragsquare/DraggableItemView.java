package com.privetra.fui.widget.dragsquare;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One stamp or sticker slot. A tap reports action 2 with the slot's image or 0 when it is empty; a
 * long press on an image reports 1 (delete); dropping a dragged slot onto another swaps them.
 */
public class DraggableItemView extends AppCompatImageView {
    private DragItemCallback callback;
    private String imagePath;
    private int position;

    public DraggableItemView(Context context) {
        this(context, null);
    }

    public DraggableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        setOnClickListener(v -> report(hasImage() ? 2 : 0));
        setOnLongClickListener(v -> hasImage() && report(1));
    }

    public boolean reportDelete() {
        return report(1);
    }

    private boolean report(int action) {
        if (callback != null) {
            callback.onStampSelected(position, new PointF(getX() + getWidth() / 2f, getY() + getHeight() / 2f), action, imagePath);
        }
        return true;
    }

    public void setDragItemCallback(DragItemCallback callback) {
        this.callback = callback;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Sizes the slot to a square of the given side.
     */
    public void setStickers(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = params.height = size;
            setLayoutParams(params);
        }
    }

    /**
     * A file path or a uri string; the image is decoded from the file.
     */
    public void setImagePath(String path) {
        imagePath = path;
        if (TextUtils.isEmpty(path)) {
            setImageDrawable(null);
            return;
        }
        String file = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
        setImageBitmap(BitmapFactory.decodeFile(file));
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imagePath);
    }

    public void clearImage() {
        setImagePath(null);
    }
}

package com.privetra.fui.widget.dragsquare;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One stamp or sticker slot. A tap selects it; a drag moves its image with the finger, and a drop
 * outside the slot's parent removes it, or, inside a DragSquareView, swaps it with the square under
 * the finger.
 */
public class DraggableItemView extends FrameLayout {
    private final ImageView imageView;
    private final int touchSlop;
    private int position;
    private String imagePath;
    private DragItemCallback callback;
    private float downX;
    private float downY;
    private boolean dragging;

    public DraggableItemView(Context context) {
        this(context, null);
    }

    public DraggableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setDragItemCallback(DragItemCallback callback) {
        this.callback = callback;
    }

    public void setImagePath(String path) {
        imagePath = path;
        imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(path)) {
            imageView.setImageURI(Uri.parse(path));
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    public void clearImage() {
        setImagePath(null);
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imagePath);
    }

    /**
     * Makes the slot a square of the given side.
     */
    public void setStickers(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = params.height = size;
        setLayoutParams(params);
    }

    PointF getCenterOnScreen() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new PointF(location[0] + getWidth() / 2f, location[1] + getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && hasImage() && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    bringToFront();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    if (callback != null) callback.onItemDragged(this, position);
                }
                if (dragging) {
                    imageView.setTranslationX(dx);
                    imageView.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    onDropped(event.getRawX(), event.getRawY());
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                imageView.setTranslationX(0);
                imageView.setTranslationY(0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) {
            callback.onStampSelected(position, getCenterOnScreen(),
                    hasImage() ? DragItemCallback.ACTION_SELECT : DragItemCallback.ACTION_EMPTY, imagePath);
        }
        return true;
    }

    private void onDropped(float rawX, float rawY) {
        dragging = false;
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
        View parent = (View) getParent();
        if (parent instanceof DragSquareView && ((DragSquareView) parent).dropOn(this, rawX, rawY)) {
            return;
        }
        int[] location = new int[2];
        if (parent != null) parent.getLocationOnScreen(location);
        boolean inside = parent != null && rawX >= location[0] && rawX < location[0] + parent.getWidth()
                && rawY >= location[1] && rawY < location[1] + parent.getHeight();
        if (!inside && callback != null) {
            callback.onStampSelected(position, getCenterOnScreen(), DragItemCallback.ACTION_REMOVE, imagePath);
        }
    }
}

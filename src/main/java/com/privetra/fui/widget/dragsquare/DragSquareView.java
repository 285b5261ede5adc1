package com.privetra.fui.widget.dragsquare;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The six stamp squares of the bottom panel, three by two. A stamp dragged onto another square
 * trades places with it; dragged out of the view it is removed.
 */
public class DragSquareView extends ViewGroup {
    private static final int COLUMNS = 3;
    private final DraggableItemView[] items = new DraggableItemView[StampIndexes.SQUARE_COUNT];
    private DragItemCallback callback;
    private boolean changed;

    public DragSquareView(Context context) {
        super(context);
        for (int i = 0; i < items.length; i++) {
            items[i] = new DraggableItemView(context);
            items[i].setPosition(i);
            addView(items[i]);
        }
    }

    public void setDragItemCallback(DragItemCallback callback) {
        this.callback = callback;
        for (DraggableItemView item : items) {
            item.setDragItemCallback(callback);
        }
    }

    public void setStampAt(int index, String path) {
        if (index < 0 || index >= items.length) {
            return;
        }
        items[index].setImagePath(path);
        changed = true;
    }

    public void removeStamp(int index) {
        if (index < 0 || index >= items.length) {
            return;
        }
        items[index].clearImage();
        changed = true;
    }

    /**
     * The first empty square, or the last square when all are taken.
     */
    public int getInsertPosition() {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].hasImage()) {
                return i;
            }
        }
        return items.length - 1;
    }

    /**
     * Squares keep their stamp numbers when stamps trade places, so a square's number is its
     * stamp's.
     */
    public int resolveStampIndex(int index) {
        return index;
    }

    public boolean hasChanges() {
        return changed;
    }

    /**
     * A drop from one of the squares: over another square the two trade places.
     *
     * @return whether the drop landed on a square
     */
    boolean dropOn(DraggableItemView from, float rawX, float rawY) {
        int[] location = new int[2];
        for (DraggableItemView target : items) {
            target.getLocationOnScreen(location);
            if (rawX < location[0] || rawX >= location[0] + target.getWidth()
                    || rawY < location[1] || rawY >= location[1] + target.getHeight()) {
                continue;
            }
            if (target != from) {
                String path = target.getImagePath();
                target.setImagePath(from.getImagePath());
                from.setImagePath(path);
                changed = true;
                if (callback != null) callback.swapStamps(from.getPosition(), target.getPosition());
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(width / COLUMNS, height / 2);
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        for (DraggableItemView item : items) {
            item.measure(spec, spec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < items.length; i++) {
            int side = items[i].getMeasuredWidth();
            int x = (i % COLUMNS) * side;
            int y = (i / COLUMNS) * side;
            items[i].layout(x, y, x + side, y + side);
        }
    }
}

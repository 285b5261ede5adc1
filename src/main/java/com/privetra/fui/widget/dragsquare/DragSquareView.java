package com.privetra.fui.widget.dragsquare;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridLayout;

/**
 * The stamp square: six slots in three columns. A long press drags a stamp: dropped on another
 * slot it swaps the two stamps, dropped outside the slots it is deleted.
 */
public class DragSquareView extends GridLayout {
    private final DraggableItemView[] slots = new DraggableItemView[StampIndexes.SQUARE_COUNT];
    private DragItemCallback callback;
    private boolean changed;

    public DragSquareView(Context context) {
        super(context);
        setColumnCount(3);
        for (int i = 0; i < slots.length; i++) {
            DraggableItemView slot = new DraggableItemView(context);
            slot.setPosition(i);
            slot.setOnLongClickListener(this::startDrag);
            slot.setOnDragListener(this::onSlotDrag);
            LayoutParams params = new LayoutParams(spec(i / 3, 1f), spec(i % 3, 1f));
            params.width = 0;
            params.height = 0;
            addView(slot, params);
            slots[i] = slot;
        }
    }

    public void setDragItemCallback(DragItemCallback callback) {
        this.callback = callback;
        for (DraggableItemView slot : slots) {
            slot.setDragItemCallback(callback);
        }
    }

    private boolean startDrag(View view) {
        DraggableItemView slot = (DraggableItemView) view;
        if (!slot.hasImage()) {
            return false;
        }
        if (callback != null) {
            callback.onItemDragged(view, slot.getPosition());
        }
        return view.startDrag(null, new DragShadowBuilder(view), slot, 0);
    }

    private boolean onSlotDrag(View target, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof DraggableItemView) {
            int from = ((DraggableItemView) event.getLocalState()).getPosition();
            int to = ((DraggableItemView) target).getPosition();
            if (from != to) {
                swap(from, to);
            }
        } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED && !event.getResult() && target == event.getLocalState()) {
            ((DraggableItemView) target).reportDelete();
        }
        return true;
    }

    private void swap(int from, int to) {
        String path = slots[from].getImagePath();
        slots[from].setImagePath(slots[to].getImagePath());
        slots[to].setImagePath(path);
        changed = true;
        if (callback != null) {
            callback.swapStamps(from, to);
        }
    }

    /**
     * The first empty slot, or the last slot when all are taken.
     */
    public int getInsertPosition() {
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].hasImage()) {
                return i;
            }
        }
        return slots.length - 1;
    }

    public void setStampAt(int index, String path) {
        slots[index].setImagePath(path);
        changed = true;
    }

    public void removeStamp(int index) {
        slots[index].clearImage();
        changed = true;
    }

    /**
     * The slot a stamp index stands on; -1 for an index outside the square.
     */
    public int resolveStampIndex(int index) {
        return index >= 0 && index < slots.length ? slots[index].getPosition() : -1;
    }

    public boolean hasChanges() {
        return changed;
    }
}

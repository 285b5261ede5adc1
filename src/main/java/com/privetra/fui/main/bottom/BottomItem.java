/*
 * Carries one row event: the clicked view, the adapter's list, the row's position, its entry and
 * the adapter's stored selected index.
 */
package com.privetra.fui.main.bottom;

import android.view.View;

import com.privetra.fui.pickers.items.FilePickerItem;
import com.privetra.fui.pickers.items.Selectable;

import java.util.List;

public class BottomItem {
    public View view;
    public List<? extends BottomEntry> items;
    public int index;
    public Selectable item;
    public int size;

    public BottomItem(View view, List<? extends BottomEntry> items, int index,
                             Selectable item, int selectedIndex) {
        this.view = view;
        this.items = items;
        this.index = index;
        this.item = item;
        // Holds the selectedIndex argument, not a list size.
        this.size = selectedIndex;
    }

    /**
     * Changes only FilePickerItem entries, writing into the shared entry itself; returns this for
     * chaining.
     */
    public BottomItem setSelected(boolean selected) {
        Selectable item = this.item;
        if (item instanceof FilePickerItem) {
            ((FilePickerItem) item).selected = selected;
        }
        return this;
    }
}

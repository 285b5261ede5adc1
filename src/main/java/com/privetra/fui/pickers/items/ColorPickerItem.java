/*
 * Picker item that stores its constructor's int argument as a public colour field.
 */
package com.privetra.fui.pickers.items;

public class ColorPickerItem extends PickerItem {

    public int color;

    public ColorPickerItem(int resId) {
        color = resId;
    }

}

/*
 * Callback receiving an int status, which PickerConfig.loadAsync fills with the registry result or
 * with -4 on error.
 */
package com.privetra.fui.pickers.items;

public interface OnSetListener {
    void onSet(int status);
}

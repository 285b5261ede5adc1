package com.privetra.fui.pickers.items;

/**
 * A scene row of the picker: the name shown under it and the path of its image file.
 */
public class SceneItem extends PickerItem {
    public String text;
    public String path;

    public SceneItem(String text, String path) {
        this.text = text;
        this.path = path;
    }
}

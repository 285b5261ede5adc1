package com.privetra.fui.pickers.items;

/**
 * A generated scene: its position in PickerConfig's list, the pattern PatternMaker draws and the
 * file name prefix of the saved image.
 */
public class SpecialScene {
    public final int id;
    public final int patternId;
    public final String prefix;

    public SpecialScene(int id, int patternId, String prefix) {
        this.id = id;
        this.patternId = patternId;
        this.prefix = prefix;
    }
}

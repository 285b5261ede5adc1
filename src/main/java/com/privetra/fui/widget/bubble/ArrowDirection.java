package com.privetra.fui.widget.bubble;

/**
 * The side of a BubbleLayout its arrow stands on; the int form is the ordinal (LEFT 0, RIGHT 1,
 * TOP 2, BOTTOM 3).
 */
public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}

/*
 * Abstract base holding only a public selection flag for subclasses.
 */
package com.privetra.fui.pickers.items;

public abstract class Selectable {

    public boolean isSelected;

}

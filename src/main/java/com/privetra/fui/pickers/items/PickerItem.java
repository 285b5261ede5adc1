/*
 * Abstract base with no members of its own that lets picker entries be handled as BottomEntry
 * objects.
 */
package com.privetra.fui.pickers.items;

import com.privetra.fui.main.bottom.BottomEntry;

public abstract class PickerItem extends BottomEntry {
}

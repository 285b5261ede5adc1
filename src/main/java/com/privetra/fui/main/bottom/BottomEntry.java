/*
 * Base model for a bottom-panel row, adding a VIP flag and an empty click hook.
 */
package com.privetra.fui.main.bottom;

import com.privetra.fui.pickers.items.Selectable;

public class BottomEntry extends Selectable {
    public boolean isVip;

    public void onClick() {
    }
}

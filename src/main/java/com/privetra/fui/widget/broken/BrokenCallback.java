package com.privetra.fui.widget.broken;

import android.view.View;

/**
 * Told when the pieces of a broken view start to fall and when they have left the screen.
 */
public interface BrokenCallback {
    void onFalling(View v);

    void onFallingEnd(View v);
}

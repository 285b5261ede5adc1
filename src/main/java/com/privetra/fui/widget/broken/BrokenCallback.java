package com.privetra.fui.widget.broken;

import android.view.View;

/**
 * Hears a broken view's pieces start to fall and finish falling.
 */
public abstract class BrokenCallback {

    public void onFalling(View v) {
    }

    public void onFallingEnd(View v) {
    }
}

/*
 * Keeps a context and an int-keyed sparse map of frame canvas states.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.util.SparseArray;

class FrameStateCache {
    Context context;
    SparseArray<FrameCanvasState> cache = new SparseArray<>();

    FrameStateCache(Context context) {
        this.context = context;
    }
}

/*
 * Callback that receives the ShareType code of a tapped share entry.
 */
package com.privetra.fui.ui.main.bottom.share;

public interface ShareItemListener {
    void onShareItemClicked(int share);
}

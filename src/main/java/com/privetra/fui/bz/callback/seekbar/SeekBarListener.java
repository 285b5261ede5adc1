/*
 * No-op adapter for SeekBar.OnSeekBarChangeListener; every method is empty, so subclasses override
 * only the callbacks they need.
 */
package com.privetra.fui.bz.callback.seekbar;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

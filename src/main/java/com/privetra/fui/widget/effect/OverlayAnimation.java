package com.privetra.fui.widget.effect;

/**
 * The timing of an animation started by OverlayView.play, in ms.
 */
public class OverlayAnimation {

    private final long duration;
    private final long startDelay;

    OverlayAnimation(long duration, long startDelay) {
        this.duration = duration;
        this.startDelay = startDelay;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartDelay() {
        return startDelay;
    }
}

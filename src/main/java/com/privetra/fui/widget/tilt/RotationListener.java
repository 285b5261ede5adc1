package com.privetra.fui.widget.tilt;

/**
 * 倾斜监听
 */
public interface RotationListener {
    /**
     * Called when the angle of the device changed.
     *
     * @param angle The new angle of the device in degrees.
     */
    void onAngleChanged(float angle);
}

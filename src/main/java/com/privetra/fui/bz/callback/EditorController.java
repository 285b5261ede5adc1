/*
 * Contract for driving an editor session: lifecycle events, scale application, progress and
 * clamping.
 */
package com.privetra.fui.bz.callback;

public interface EditorController {

    void onCancel();

    void onBegin();

    void onEnd();

    void onReset();

    boolean applyScale(final float scale);

    int getProgress();

    int clamp(final int max, final int min, final int scale);
}

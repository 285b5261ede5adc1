package com.privetra.fui.bz.setting.guide;

/**
 * Callbacks of a GuideView, in the order they come: prepare, show, then dismiss when it hides.
 */
public interface GuideListener {
    void onPrepare();

    void onShow();

    void onNext();

    void onFinish();

    void onDismiss();
}

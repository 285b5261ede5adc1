package com.privetra.fui.business.welcome;

import rx.core.RxObservable;

public interface WelcomeView {
    /**
     * Emits false once the splash should hide.
     */
    RxObservable<Boolean> getResultSubject();

    void onError(Throwable e);

    void onSnowLevel(int temperature);
}

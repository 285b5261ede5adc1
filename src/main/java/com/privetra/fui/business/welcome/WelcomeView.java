/*
 * Contract for the welcome screen: splash result stream, location permission request, and city
 * code and temperature callbacks with errors.
 */
package com.privetra.fui.business.welcome;

import io.reactivex.Observable;
import rx.core.RxObservable;

public interface WelcomeView {
    RxObservable<Boolean> getResultSubject();

    void onError(Throwable e);

    void onSnowLevel(int temperature);

    Observable<Boolean> requestLocation();

    void onCityCode(int cityCode);

    void onCityCodeError(Throwable e);
}

/*
 * Resolves a city code for the welcome screen. Once the view's location request emits, the current
 * location's name is trimmed and looked up in up to three code tables on a computation thread. The
 * code or the error is then handed back to the view on the main thread. load keeps the chain's
 * Disposable so that dispose can cancel it.
 */
package com.privetra.fui.business.welcome;

import com.privetra.fui.net.entity.SohuLocation;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.privetra.fui.utils.loglib.compare.LocationHelper;

public class CityIndexLoader {
    private Disposable subscription;

    public void load(final WelcomeView analysisView) {
        // materialize turns an error into an ordinary notification, so the bare subscribe() does
        // not pass it to RxJava's global error handler after doOnError has reported it.
        subscription = analysisView.requestLocation()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation())
                .map(flag -> lookupCityCode(flag))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Integer>) integer -> notifySuccess(analysisView, integer))
                .doOnError((Consumer<Throwable>) error -> notifyError(analysisView, error))
                .materialize()
                .subscribe();
    }

    private static Integer lookupCityCode(Boolean flag) {
        SohuLocation location = LocationHelper.getInstance().getLocation();
        String cname = location.cname;
        // Drops everything up to and including the first occurrence of that character; if it is
        // absent, indexOf gives -1, so substring(0) keeps the whole name.
        cname = cname.substring(cname.indexOf("\u7701") + 1);
        int cityCodeOfHe = LocationHelper.getInstance().getHeCityCode(cname);
        // Tables are tried in order and a code under 100 is accepted; otherwise the next table is
        // tried, and the last table's answer is returned whatever its value.
        if (cityCodeOfHe < 100) {
            return cityCodeOfHe;
        } else {
            int cityCodeOfAmap = LocationHelper.getInstance().getAmapCityCode(cname);
            if (cityCodeOfAmap < 100) {
                return cityCodeOfAmap;
            } else {
                int cityOfSoHu = LocationHelper.getInstance().getSohuCityCode(cname);
                return cityOfSoHu;
            }
        }
    }

    private static void notifySuccess(WelcomeView analysisView, Integer integer) {
        analysisView.onCityCode(integer);
    }

    private static void notifyError(final WelcomeView analysisView, Throwable error) {
        analysisView.onCityCodeError(error);
    }

    public void dispose() {
        Disposable subscription = this.subscription;
        // A null subscription means load was never called, so there is nothing to cancel.
        if (subscription == null) return;
        subscription.dispose();
    }
}

package com.privetra.fui.business.welcome;

import com.privetra.fui.net.entity.SohuLocation;
import com.privetra.fui.utils.loglib.compare.LocationHelper;

/**
 * Resolves the current city to a code after location is granted, trying each provider in turn.
 */
public class CityIndexLoader {
    private b.a.b.b_2 subscription;

    public void load(final WelcomeView analysisView) {
        subscription = analysisView.requestLocation()
                .b(b.a.a.b.a_2.a())
                .a(b.a.h.a_2.b())
                .b(flag -> lookupCityCode(flag))
                .a(b.a.a.b.a_2.a())
                .b((b.a.d.d_2<Integer>) integer -> notifySuccess(analysisView, integer))
                .a((b.a.d.d_2<Throwable>) error -> notifyError(analysisView, error))
                .c()
                .d();
    }

    private static Integer lookupCityCode(Boolean flag) {
        SohuLocation location = LocationHelper.getInstance().getLocation();
        String cname = location.cname;
        // Drops everything up to the province character; when it is absent, indexOf is -1 and the
        // whole name is kept.
        cname = cname.substring(cname.indexOf("\u7701") + 1);
        int cityCodeOfHe = LocationHelper.getInstance().getHeCityCode(cname);
        // A code below 100 is taken as found; otherwise the next provider is tried, and the last
        // provider's result is returned unchecked.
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

    /**
     * Safe to call before load or more than once.
     */
    public void dispose() {
        b.a.b.b_2 subscription = this.subscription;
        if (subscription == null) return;
        subscription.a();
    }
}

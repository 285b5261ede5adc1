/*
 * Locale and location checks: whether the app runs in simplified Chinese, the last GPS fix as a
 * (longitude, latitude) pair, and whether a coordinate lies outside a fixed longitude/latitude
 * rectangle. isCachedLocationOutsideChina feeds the location cached in DeviceInfo into that
 * rectangle test.
 */
package com.privetra.fui.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.utils.loglib.compare.DeviceInfo;

import java.util.List;
import java.util.Locale;

public class RegionUtils {

    // 控制本地化逻辑，中文
    public static boolean isChineseLocale() {
        final Locale locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
        // Both the app resources' configured locale and the JVM default must equal zh_CN; either
        // one alone is not enough.
        return Locale.SIMPLIFIED_CHINESE.equals(locale)
            && Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault());
    }

    // 最后获取的经纬度
    @SuppressLint("MissingPermission")
    public static Pair<Double, Double> getLastKnownLocation(Context context) {
        final LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = mLocationManager.getProviders(true);

        // getProviders(true) lists only enabled providers, so a disabled GPS, like a missing
        // fine-location grant, returns null without querying.
        if (!providers.contains(LocationManager.GPS_PROVIDER) ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Location bestLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (bestLocation == null) {
            return null;
        }
        // Longitude comes first in the pair, latitude second.
        return new Pair<>(bestLocation.getLongitude(), bestLocation.getLatitude());
    }

    public static boolean isCachedLocationOutsideChina() {
        final Pair<Double, Double> location = DeviceInfo.getInstance().getLocation();
        if (location == null) {
            return false;
        }
        // Null parts count as 0, and (0, 0) is treated below as no location, so a missing value
        // never reports outside.
        final double longitude = location.first == null ? 0 : location.first;
        final double latitude = location.second == null ? 0 : location.second;
        return isOutsideChina(longitude, latitude);
    }

    public static boolean isOutsideChina(double longitude, double latitude) {
        // (0, 0) within 1e-6 means unknown and returns false. Otherwise leaving the rectangle on
        // either axis counts: longitude 10, latitude 50 returns true; longitude 116, latitude 40
        // returns false.
        if (MathUtils.isNearlyEqual(latitude, 0d) && MathUtils.isNearlyEqual(longitude, 0d)) {
            return false;
        }
        return longitude < 72.004 || longitude > 137.8347 ||
                latitude < 0.8293 || latitude > 55.8271;
    }
}

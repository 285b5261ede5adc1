package com.privetra.fui.utils.loglib.compare;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.utils.RegionUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Device and app facts sent with every request (getFullParams) and with log reports
 * (getBasicParams), plus the last known location and the push token.
 */
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private String deviceId;
    private String versionName = "";
    private int versionCode;
    private String pushToken = "";
    private Pair<Double, Double> location;

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** ANDROID_ID, or a random id kept in preferences when the platform gives none. */
    public synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
                id = sp.getString("device_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("device_id", id).apply();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    /** Reads the app version and device id once at start and logs them. */
    public void reportInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("JoeyFui", e);
        }
        getDeviceId(context);
        Logger.debug("JoeyFui", "device:%s", getBasicParams());
    }

    public LinkedHashMap<String, String> getBasicParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("deviceId", getDeviceId(BaseApplication.getInstance()));
        params.put("brand", String.valueOf(Build.BRAND));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("versionName", versionName);
        params.put("versionCode", String.valueOf(versionCode));
        return params;
    }

    public LinkedHashMap<String, String> getFullParams() {
        LinkedHashMap<String, String> params = getBasicParams();
        Pair<Double, Double> lo = location;
        params.put("lng", lo == null || lo.first == null ? "" : String.valueOf(lo.first));
        params.put("lat", lo == null || lo.second == null ? "" : String.valueOf(lo.second));
        params.put("pushToken", pushToken);
        return params;
    }

    /** (longitude, latitude), or null when unknown. */
    public Pair<Double, Double> getLocation() {
        return location;
    }

    public void setLocation(Pair<Double, Double> location) {
        if (location != null) {
            this.location = location;
        }
    }

    public void refreshLocation() {
        setLocation(RegionUtils.getLastKnownLocation(BaseApplication.getInstance()));
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken == null ? "" : pushToken;
    }
}

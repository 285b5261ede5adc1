package com.privetra.fui.utils.loglib.compare;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiUtils;

/**
 * Connectivity checks over ConnectivityManager.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Shows the "no network" toast when offline. */
    public static boolean checkNetworkAndHint(Context context) {
        if (isNetworkConnected(context)) return true;
        UiUtils.showShortToastRes(R.string.not_network_hint);
        return false;
    }
}

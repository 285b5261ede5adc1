/*
 * Opens a payment intent URI taken from the test config, after first checking that a package named
 * in that config is installed. The check returns 0 when the URI is launched, 1 when the package is
 * missing, and 2 when the config is empty or the launch fails.
 */
package com.privetra.fui.net.pay.channel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.AppUtils;

public class UriPayChannel extends PayChannel {

    private static boolean launchUri(Context context, String str) {
        return startIntentUri(context, str);
    }

    private static boolean startIntentUri(Context context, String url) {
        try {
            // URI_INTENT_SCHEME parses the full intent-URI form, and NEW_TASK is added because the
            // context may not be an Activity.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("JoeyFui", e, "");
            return false;
        }
    }

    @Override
    protected String getPayAddress(Context context, int action) {
        return UiUtils.getTestConfig().getWuText(action);
    }

    @Override
    public int checkPayState(Context context, int action) {
        String res = getPayAddress(context, action);
        ShareTextConfig config = UiUtils.getTestConfig();
        // The empty-config check comes before the install check, so missing config yields 2 rather
        // than 1.
        if (TextUtils.isEmpty(config.getApText()) || TextUtils.isEmpty(res)) {
            return 2;
        }
        if (!AppUtils.isPackageInstalled(context, config.getApText())) {
            return 1;
        }
        return launchUri(context, res) ? 0 : 2;
    }
}

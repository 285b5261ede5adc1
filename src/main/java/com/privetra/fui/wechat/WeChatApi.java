/*
 * Holds one process-wide WeChat SDK handle, created and registered with the configured app id when
 * the class first loads. getApi probes the handle and rebuilds it if the probe throws. release
 * unregisters and detaches it, ignoring any failure.
 */
package com.privetra.fui.wechat;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApi {
    private static IWXAPI api;

    static {
        initApi();
    }

    private static void initApi() {
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), UiUtils.getTestConfig().getWiText());
        api.registerApp(UiUtils.getTestConfig().getWiText());
    }

    public static boolean isAppInstalled() {
        return getApi().isWXAppInstalled();
    }

    public static IWXAPI getApi() {
        try {
            // The result is unused; the call only tests whether the handle still works.
            api.isWXAppInstalled();
        } catch (Exception e) {
            Logger.error("PhotoApp", e, "");
            initApi();
        }
        return api;
    }

    public static void release() {
        if (api == null) {
            return;
        }
        try {
            api.unregisterApp();
            api.detach();
        } catch (Exception ignore) {
        }
    }
}

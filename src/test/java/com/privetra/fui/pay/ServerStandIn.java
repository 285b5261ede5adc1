package com.privetra.fui.pay;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.net.ApiService;
import com.privetra.fui.net.ErrorListener;
import com.privetra.fui.net.JsonRequest;
import com.privetra.fui.net.entity.balance.BalanceParam;
import com.privetra.fui.net.entity.pay.OrderParam;
import com.privetra.fui.net.entity.product.IDBundle;
import com.privetra.fui.net.ui.ResultCallback;
import com.privetra.fui.utils.UiUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Test side of the server that no test can reach: the requests of the pay jobs are kept with
 * their own response handlers, which the tests then call with responses they made.
 */
public final class ServerStandIn {
    static final Map<String, ResultCallback> handlers = new HashMap<>();
    /** What JsonRequest.fromJson answers; null makes it fail the way an unreachable address does. */
    static String versionJson;

    /** The state the program has once the signature check passed: a loaded config object. */
    static void loadConfig() {
        handlers.clear();
        versionJson = null;
        ReflectionHelpers.setStaticField(UiUtils.class, "testConfig", new ShareTextConfig());
    }

    /** Leaves the config as the next test class expects it: not loaded. */
    static void unloadConfig() {
        ReflectionHelpers.setStaticField(UiUtils.class, "testConfig", null);
    }

    static void answer(String request, String json) {
        handlers.remove(request).onSuccess(json);
    }

    static void fail(String request) {
        handlers.remove(request).onError(new java.io.IOException("no server"));
    }

    @Implements(ApiService.class)
    public static class Api {
        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected void queryProduct(Context context, IDBundle bundle, boolean withNotify, ResultCallback callback) {
            handlers.put("product", callback);
        }

        @Implementation
        protected void queryCoupon(Context context, String eventId, ResultCallback callback) {
            handlers.put("coupon", callback);
        }

        @Implementation
        protected void unifiedOrder(Context context, OrderParam param, ResultCallback callback) {
            handlers.put("order", callback);
        }

        @Implementation
        protected void queryBalanceHistory(Context context, BalanceParam param, ResultCallback callback) {
            handlers.put("balance", callback);
        }
    }

    @Implements(JsonRequest.class)
    public static class Versions {
        @Implementation
        protected static <T> T fromJson(String address, Class<T> type, ErrorListener errorListener) {
            if (versionJson == null) {
                errorListener.onError(2, address + ",no server");
                return null;
            }
            return UiUtils.gson.fromJson(versionJson, type);
        }
    }

    private ServerStandIn() {
    }
}

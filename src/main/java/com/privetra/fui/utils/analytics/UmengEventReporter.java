/*
 * Thin static wrappers that log each analytics call through Logger and then forward it to
 * MobclickAgent. The typed helpers turn an int constant into the name of the matching field on
 * ButtonType, ApiType or NoticeJumpType through UiUtils.getFieldNameByValue. They send that name
 * as the value of a fixed event id through reportEventValue, while reportApiEmpty prefixes its
 * text and goes through reportError.
 */
package com.privetra.fui.utils.analytics;

import android.content.Context;

import com.privetra.fui.editor.main.ButtonType;
import com.privetra.fui.bz.welcome.message.NoticeJumpType;
import com.privetra.fui.net.ApiType;
import com.privetra.fui.utils.UiUtils;
import com.privetra.fui.utils.loglib.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengEventReporter {
    private static final String TAG = "DemoApp_Umeng";

    public static void reportEvent(Context context, String id, Map<String, String> map) {
        Logger.debug(TAG, "id:%s, p:%s", id, map);

        // A null or empty map is still logged, but nothing is sent to the analytics service.
        if (map != null && !map.isEmpty()) {
            MobclickAgent.onEvent(context, id, map);
        }
    }

    public static void reportApiEmpty(Context context, String api) {
        reportError(context, "api empty:" + api);
    }

    public static void reportError(Context context, String errorLog) {
        Logger.debug(TAG, "p:%s", errorLog);

        MobclickAgent.reportError(context, errorLog);
    }

    public static void reportEventValue(Context context, String id, String p) {
        Logger.debug(TAG, "id:%s, p:%s", id, p);

        MobclickAgent.onEvent(context, id, p);
    }

    public static void reportButtonClick(Context context, int type) {
        // A type of -1 is dropped before the field lookup, so it is neither logged nor sent;
        // reportNoticeJump has no such check and looks up any value.
        if (type == -1) {
            return;
        }

        String pageId = "button_clicked";
        String params = UiUtils.getFieldNameByValue(type, ButtonType.class);
        reportEventValue(context, pageId, params);
    }

    public static void reportApiCall(Context context, int type) {
        if (type == -1) {
            return;
        }

        String pageId = "api_call";
        String params = UiUtils.getFieldNameByValue(type, ApiType.class);
        reportEventValue(context, pageId, params);
    }

    public static void reportNoticeJump(Context context, int type) {
        String pageId = "notice_jump";
        String params = UiUtils.getFieldNameByValue(type, NoticeJumpType.class);
        reportEventValue(context, pageId, params);
    }
}

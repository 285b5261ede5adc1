package com.privetra.fui;

import android.content.Context;
import android.content.ContextWrapper;

import com.privetra.fui.bz.bundle.util.ShareTextConfig;
import com.privetra.fui.utils.UiUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * BaseApplication.onCreate stops where the signature check fails, as it does on any build this
 * machine makes. Tests that run under a plain Application put the program in the state it has
 * once the check passed: a BaseApplication as BaseApplication.getInstance() and a loaded (empty)
 * config object, so no request has a server to reach.
 */
public final class StartedApp {
    public static BaseApplication install() throws Exception {
        BaseApplication app = new BaseApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication());
        Field instance = BaseApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app);
        Field config = UiUtils.class.getDeclaredField("testConfig");
        config.setAccessible(true);
        config.set(null, new ShareTextConfig());
        return app;
    }
}

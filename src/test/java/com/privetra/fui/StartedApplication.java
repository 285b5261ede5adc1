package com.privetra.fui;

import com.privetra.fui.utils.UiUtils;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application as it is once BaseApplication has started: BaseApplication.getInstance() and the screen size are set.
 * Its start itself (the signature check and the hidden config) cannot run here, so tests of the
 * screens that come after the start begin from this state.
 */
public class StartedApplication extends BaseApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(BaseApplication.class, "instance", this);
        UiUtils.initScreenSize(this);
    }
}

/*
 * Toolbar variant that notifies UiUtils on create and after finish; back presses go through the
 * tracked handleBack in non-silent mode.
 */
package com.privetra.fui.base;

import android.os.Bundle;

import com.privetra.fui.utils.UiUtils;

public abstract class TrackedToolbarActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.onActivityCreated(this);
    }

    @Override
    public void onBackPressed() {
        handleBack(false);
    }

    @Override
    public void finish() {
        super.finish();
        UiUtils.onActivityFinished(this);
    }
}

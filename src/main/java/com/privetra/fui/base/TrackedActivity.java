/*
 * Adds UiUtils create and finish notifications to the base activity. finish notifies before
 * super.finish, while handleBack notifies after the base back handling, which itself may call
 * finish.
 */
package com.privetra.fui.base;

import android.os.Bundle;

import com.privetra.fui.utils.UiUtils;

public abstract class TrackedActivity extends BaseActivity {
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
    public void handleBack(boolean silent) {
        super.handleBack(silent);
        UiUtils.onActivityFinished(this);
    }

    @Override
    public void finish() {
        UiUtils.onActivityFinished(this);
        super.finish();
    }
}

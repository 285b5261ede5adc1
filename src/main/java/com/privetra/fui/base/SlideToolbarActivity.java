/*
 * Adds the same bottom slide-in and slide-out transitions to the toolbar base; scheduleHide runs
 * after every finish, so overriding it changes the exit animation.
 */
package com.privetra.fui.base;

import android.os.Bundle;

import com.privetra.fui.R;

/**
 * 带标题栏、从底部滑入的activity基类
 */
public abstract class SlideToolbarActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.translate_b_t, R.anim.no_animation);
    }

    protected void scheduleHide() {
        overridePendingTransition(R.anim.no_animation, R.anim.translate_t_b);
    }

    @Override
    public void finish() {
        super.finish();
        scheduleHide();
    }
}

/*
 * Slides the activity in from the bottom on create and out to the bottom on finish, by setting
 * pending transitions right after super.onCreate and super.finish. Back presses go through the
 * tracked handleBack in non-silent mode.
 */
package com.privetra.fui.base;

import android.os.Bundle;

import com.privetra.fui.R;

/**
 * 从底部滑入、向底部滑出的activity基类
 */
public abstract class SlideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.translate_b_t, R.anim.no_animation);
    }

    @Override
    public void onBackPressed() {
        handleBack(false);
    }

    @Override
    public void handleBack(boolean silent) {
        super.handleBack(silent);
    }

    protected void exitAnimation() {
        overridePendingTransition(R.anim.no_animation, R.anim.translate_t_b);
    }

    @Override
    public void finish() {
        super.finish();
        exitAnimation();
    }
}

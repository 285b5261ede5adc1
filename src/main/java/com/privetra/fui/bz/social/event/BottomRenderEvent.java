package com.privetra.fui.bz.social.event;

import android.view.View;

import com.privetra.fui.bz.social.item.SocialHolder;

/**
 * Posted when a profile tab's content becomes the view behind the bottom navigation; as a
 * SocialHolder it reaches SocialActivity.onBaseModeChanged, which blurs it under the bar.
 */
public class BottomRenderEvent extends SocialHolder {
    public BottomRenderEvent(View view) {
        super(view);
    }
}

/*
 * Holds a single View, fixed at construction.
 */
package com.privetra.fui.bz.social.item;

import android.view.View;

public class SocialHolder {

    public final View view;

    public SocialHolder(View view) {
        this.view = view;
    }
}

/*
 * Source-only int share codes grouped by tens and hundreds; ShareMenuView uses UNKNOWN for a click
 * it cannot match.
 */
package com.privetra.fui.ui.main.bottom.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {
    int UNKNOWN = -1;

    int COMMON = 100;

    int WX_F = 110;
    int WX_T = 111;

    int QQ_F = 120;
    int QQ_Z = 121;

    int Gallery = 122;
    int App = 123;

    int AS_Gallery = 200;
    int AS_PUBLISH = 201;
}

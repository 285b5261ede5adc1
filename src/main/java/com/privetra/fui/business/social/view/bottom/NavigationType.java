/*
 * Source-retained annotation of int codes for bottom-bar items, with no runtime presence; UNKNOWN
 * is sent for unrecognized view ids.
 */
package com.privetra.fui.business.social.view.bottom;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NavigationType {
    int UNKNOWN = -1;
    int Home = 1;
    int Notify = 4;
    int Me = 5;
    int Frame = 6;
    int Crop = 8;
    int Stamp = 9;
}

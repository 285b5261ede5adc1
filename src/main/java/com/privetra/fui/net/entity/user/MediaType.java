/*
 * Source-retained int annotation listing media codes 1 to 3 for image, audio and video.
 */
package com.privetra.fui.net.entity.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MediaType {
    int Image = 1;
    int Audio = 2;
    int Video = 3;
}

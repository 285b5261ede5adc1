/*
 * Source-retained int annotation listing gender codes: man is 1, woman 2, other 3.
 */
package com.privetra.fui.net.entity.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GenderType {
    int WOMAN = 2;
    int MAN = 1;
    int OTHER = 3;
}

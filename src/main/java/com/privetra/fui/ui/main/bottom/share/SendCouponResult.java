/*
 * Source-only annotation grouping three int result codes, 1 through 3.
 */
package com.privetra.fui.ui.main.bottom.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SendCouponResult {
    int EmptyCode = 1;
    int NoPrivilege = 2;
    int Ok = 3;
}

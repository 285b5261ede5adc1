/*
 * Source-retained int annotation listing registration source codes: QQ 1, WX 2, device id 3.
 */
package com.privetra.fui.net.entity.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceType {
    int QQ = 1;
    int WX = 2;
    int DEVICE_ID = 3;
}

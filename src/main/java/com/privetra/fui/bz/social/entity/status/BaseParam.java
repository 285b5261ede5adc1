/*
 * Serializable base for the status request parameter classes, carrying one flag, hasChanged.
 */
package com.privetra.fui.bz.social.entity.status;

import java.io.Serializable;

abstract class BaseParam implements Serializable{

    /**
     * 相较上一次刷新，首屏数据是否发生变化。
     */
    public boolean hasChanged;

}

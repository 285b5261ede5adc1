/*
 * Holds picker settings under a string key: a count, a title and optional tab extras.
 */
package com.privetra.fui.bz.pickers.imagepicker.model;

import com.privetra.fui.bz.bundle.util.BottomTabItem;

/**
 * 配置类
 */
public class ImageConfig {

    public int count;

    public String title;
    public BottomTabItem extras;


    public String key;

    public ImageConfig(String key) {
        this.key = key;
    }
}

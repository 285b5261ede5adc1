/*
 * Integer colour-scheme codes Morandi (2) and Bright (3), checked by lint through IntDef at
 * compile time only.
 */
package com.privetra.fui.editor.main;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        ColorType.Morandi,
        ColorType.Bright,
})

@Retention(RetentionPolicy.SOURCE)
public @interface ColorType {
    int Morandi = 2;
    int Bright = 3;
}

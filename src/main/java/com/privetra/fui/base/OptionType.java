/*
 * Source-only int constants naming the option-button icon types; Unknown (-1) selects the default
 * icon.
 */
package com.privetra.fui.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OptionType {
    int Dot = 1;
    int Check = 2;
    int Batch = 3;
    int Unknown = -1;
}

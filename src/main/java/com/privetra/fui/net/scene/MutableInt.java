/*
 * Serializable counter that starts at 1, so a newly created entry already counts one occurrence;
 * increment and getValue are package-private.
 */
package com.privetra.fui.net.scene;

import java.io.Serializable;

public class MutableInt implements Serializable {

    private int value = 1;

    public MutableInt() {
    }

    void increment() {
        ++value;
    }

    int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

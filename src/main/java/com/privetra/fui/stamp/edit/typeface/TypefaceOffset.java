/*
 * Serializable value that carries three float factors for a font, xFactor, yFactor and oneChar,
 * together with a PathTypeface; the code here only stores them and prints them.
 */
package com.privetra.fui.stamp.edit.typeface;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class TypefaceOffset implements Serializable {
    public float xFactor;
    public float yFactor;
    public float oneChar;

    public TypefaceOffset(float xFactor, float yFactor, float oneChar) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.oneChar = oneChar;
    }

    @Override
    public String toString() {
        return "{" +
                "xFactor=" + xFactor +
                ", yFactor=" + yFactor +
                ", oneChar=" + oneChar +
                '}';
    }
}

/*
 * Holds the three float factors parsed from a font's import name. They are stored and serialized
 * with each PathTypeface, and toString prints all three.
 */
package com.privetra.fui.feature.stamp.edit.typeface;

import java.io.Serializable;

public class TypefaceOffset implements Serializable {

    public float xFactor;
    public float yFactor;
    public float oneChar;

    public TypefaceOffset(float xFactor, float yFactor, float oneChar) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.oneChar=oneChar;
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

/*
 * Holds two lists of Double, x values and y values, stored by reference as given without copying.
 */
package com.privetra.fui.bundle.main;

import java.util.List;

public class ValuePair {
    public final List<Double> xValues;
    public final List<Double> yValues;

    public ValuePair(List<Double> xValues, List<Double> yValues) {
        this.xValues = xValues;
        this.yValues = yValues;
    }
}

/*
 * Pairs a title resource and a GPUImage filter with the value shown on its seek bar. Each value is
 * passed, truncated to int, to a FilterAdjuster built over that filter. Until a value is set,
 * getValue reports the default of 0.
 */
package com.privetra.fui.photoedit.process;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

class FilterItem {
    public final int titleRes;
    public final GPUImageFilter filter;
    private final FilterAdjuster valueHandler;
    // Symmetric items range from -50 to 50, the others from 0 to 100.
    private final boolean symmetric;
    private Double cachedValue;

    FilterItem(int titleRes, GPUImageFilter filter) {
        this(titleRes, filter, false);
    }

    FilterItem(int titleRes, GPUImageFilter filter, boolean symmetric) {
        this.titleRes = titleRes;
        this.filter = filter;
        this.valueHandler = new FilterAdjuster(filter);
        this.valueHandler.adjust((int) getDefaultValue());
        this.symmetric = symmetric;
    }

    FilterItem setValue(double value) {
        // The cast truncates toward zero, so 12.7 reaches the adjuster as 12 while getValue still
        // returns 12.7.
        this.valueHandler.adjust((int) value);
        this.cachedValue = value;
        return this;
    }

    double getValue() {
        return cachedValue == null ? getDefaultValue() : cachedValue;
    }

    double getMin() {
        return symmetric ? -50 : 0;
    }

    double getMax() {
        return symmetric ? 50 : 100;
    }

    double getDefaultValue() {
        return 0.0;
    }
}

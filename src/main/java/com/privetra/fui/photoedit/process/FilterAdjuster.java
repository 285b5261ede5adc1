package com.privetra.fui.photoedit.process;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

/**
 * Turns a slider value into the setting of one GPUImage filter. Symmetric filters get -50..50,
 * the others 0..100; 0 leaves the photo as it is in both ranges.
 */
class FilterAdjuster {
    private final GPUImageFilter filter;

    FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    void adjust(int percent) {
        if (filter instanceof GPUImageGammaFilter) {
            ((GPUImageGammaFilter) filter).setGamma(around(percent, 0.2f, 1f, 3f));
        } else if (filter instanceof GPUImageVibranceFilter) {
            ((GPUImageVibranceFilter) filter).setVibrance(around(percent, -1.2f, 0f, 1.2f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(around(percent, 0f, 1f, 2f));
        } else if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(around(percent, -0.5f, 0f, 0.5f));
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(around(percent, 0.2f, 1f, 2f));
        } else if (filter instanceof GPUImageSwirlFilter) {
            ((GPUImageSwirlFilter) filter).setAngle(around(percent, -1f, 0f, 1f));
        } else if (filter instanceof GPUImageBulgeDistortionFilter) {
            ((GPUImageBulgeDistortionFilter) filter).setScale(around(percent, -1f, 0f, 1f));
        } else if (filter instanceof GPUImageHighlightShadowFilter) {
            ((GPUImageHighlightShadowFilter) filter).setShadows(range(percent, 0f, 1f));
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(range(percent, 0f, 4f));
        } else if (filter instanceof GPUImageVignetteFilter) {
            ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 1.2f, 0.3f));
        } else if (filter instanceof GPUImageZoomBlurFilter) {
            ((GPUImageZoomBlurFilter) filter).setBlurSize(range(percent, 0f, 2.5f));
        } else if (filter instanceof GPUImageKuwaharaFilter) {
            ((GPUImageKuwaharaFilter) filter).setRadius((int) range(percent, 0f, 10f));
        } else if (filter instanceof GPUImageLookupFilter) {
            ((GPUImageLookupFilter) filter).setIntensity(range(percent, 0f, 1f));
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percent, 5000f, 9000f));
        } else if (filter instanceof GPUImageLevelsFilter) {
            ((GPUImageLevelsFilter) filter).setMin(range(percent, 0f, 0.5f), 1f, 1f);
        }
    }

    /**
     * 0..100 onto start..end.
     */
    private static float range(int percent, float start, float end) {
        return start + (end - start) * percent / 100f;
    }

    /**
     * -50..50 onto min..max with 0 at neutral.
     */
    private static float around(int percent, float min, float neutral, float max) {
        return neutral + (percent < 0 ? neutral - min : max - neutral) * percent / 50f;
    }
}

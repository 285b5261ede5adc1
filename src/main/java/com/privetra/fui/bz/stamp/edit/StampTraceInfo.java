/*
 * Holds a stamp's settings and reports them as event parameters, built by reflection over the
 * declared fields with the static SparseArray cache skipped. The Context and stampId constructor
 * reads PrefStore once per stamp id and afterwards copies the cached instance's values until reset
 * clears the cache.
 */
package com.privetra.fui.bz.stamp.edit;

import android.content.Context;
import android.util.SparseArray;

import com.privetra.fui.feature.stamp.edit.typeface.PathTypeface;
import com.privetra.fui.utils.analytics.UmengEventReporter;
import com.privetra.fui.utils.loglib.Logger;
import com.privetra.fui.utils.loglib.compare.PrefStore;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class StampTraceInfo {
    /**
     * Keyed by stamp id; until reset, later PrefStore changes for a cached id are not picked up.
     */
    private static SparseArray<StampTraceInfo> cache = new SparseArray<>();
    private int stamp_pathSize;
    private float stamp_roundShapeFactor;
    private final String stamp_text;
    private String stamp_typeface;
    private boolean stamp_isYang;
    private int stamp_bgShader;

    /**
     * Neither branch sets stamp_bgShader, so with this constructor it is always reported as 0.
     */
    public StampTraceInfo(Context context, int stampId) {
        StampTraceInfo trace = cache.get(stampId);
        if (trace == null) {
            StampSerializable data = PrefStore.getStampData(context, stampId);
            stamp_pathSize = data.getPathSize();
            stamp_roundShapeFactor = data.getRoundShapeFactor();
            stamp_text = data.getText();
            stamp_typeface = PathTypeface.getShortPath(data.getTypefacePath());
            stamp_isYang = data.isYangWen();
            cache.put(stampId, this);
        } else {
            this.stamp_typeface = trace.stamp_typeface;
            this.stamp_text = trace.stamp_text;
            this.stamp_roundShapeFactor = trace.stamp_roundShapeFactor;
            this.stamp_pathSize = trace.stamp_pathSize;
            this.stamp_isYang = trace.stamp_isYang;
        }
    }

    public StampTraceInfo(int stamp_pathSize, float stamp_roundShapeFactor, String stamp_text, String stamp_typeface, boolean stamp_isYang, int stamp_bgShader) {
        this.stamp_pathSize = stamp_pathSize;
        this.stamp_roundShapeFactor = stamp_roundShapeFactor;
        this.stamp_text = stamp_text;
        this.stamp_typeface = stamp_typeface;
        this.stamp_isYang = stamp_isYang;
        this.stamp_bgShader = stamp_bgShader;
    }

    /**
     * Only the text is set; the other fields keep their defaults and are reported as 0, 0.0, null
     * and false.
     */
    public StampTraceInfo(String stamp_text) {
        this.stamp_text = stamp_text;
    }

    public void record(Context context) {
        // record and upload send the same map under different event names.
        UmengEventReporter.reportEvent(context, "stamp_param", getTrackParam());
    }

    public void upload(Context context) {
        UmengEventReporter.reportEvent(context, "saving_param", getTrackParam());
    }

    private Map<String, String> getTrackParam() {
        // Declared fields include private ones; each becomes name → String.valueOf(value), e.g.
        // stamp_isYang → "true", so renaming a field renames its reported key.
        Field[] fields = StampTraceInfo.class.getDeclaredFields();
        Map<String, String> trackParams = new HashMap<>();

        for (Field field : fields) {
            if (SparseArray.class.equals(field.getType())) {
                continue;
            }
            try {
                trackParams.put(field.getName(), String.valueOf(field.get(this)));
            } catch (IllegalAccessException e) {
                Logger.error("AppLog", e, "");
            }
        }

        return trackParams;
    }

    public static void reset() {
        cache.clear();
    }
}

package com.privetra.fui.bz.signature;

import android.content.Context;

import com.privetra.fui.utils.analytics.UmengEventReporter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The signature text kept with a saving; uploaded with the saving's analytics.
 */
public class SignatureTraceInfo implements Serializable {
    public String signature_text;

    public SignatureTraceInfo(String signature_text) {
        this.signature_text = signature_text;
    }

    public void upload(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("signature_text", String.valueOf(signature_text));
        UmengEventReporter.reportEvent(context, "saving_param", params);
    }
}

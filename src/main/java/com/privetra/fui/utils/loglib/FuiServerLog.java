/*
 * Holds the type code, the apps parameter and the trimmed content that FuiLogger uploads; valid
 * rejects null or empty content, so that content is never uploaded.
 */
package com.privetra.fui.utils.loglib;

import android.text.TextUtils;

import java.io.Serializable;

public class FuiServerLog implements Serializable {
    private final int type;
    private final String apps;
    private final String content;

    public FuiServerLog(int type, String apps, String content) {
        this.type = type;
        this.apps = apps;
        this.content = content;
    }

    public boolean valid() {
        return !TextUtils.isEmpty(this.content);
    }
}

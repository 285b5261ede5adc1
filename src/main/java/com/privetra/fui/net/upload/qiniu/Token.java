/*
 * Holds a Qiniu upload token together with its creation time, and counts it valid for one hour
 * after that time.
 */
package com.privetra.fui.net.upload.qiniu;

import java.io.Serializable;

public class Token implements Serializable {

    private long time;
    public String vale;

    public Token(String vale) {
        this.time = System.currentTimeMillis();
        this.vale = vale;
    }

    public boolean valid() {
        long interval = System.currentTimeMillis() - this.time;
        return interval > 0 && interval < 60 * 60 * 1000;
    }
}

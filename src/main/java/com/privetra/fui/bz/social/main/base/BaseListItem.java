package com.privetra.fui.bz.social.main.base;

import java.io.Serializable;

/** Base of the social list entities (statuses, users, messages): a server id and a raw time. */
public class BaseListItem implements Serializable {

    private long id;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRawTime() {
        return time;
    }

    public void setRawTime(long time) {
        this.time = time;
    }
}

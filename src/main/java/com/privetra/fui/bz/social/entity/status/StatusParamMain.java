/*
 * Request parameters for the main feed: a card type from Type, an optional fresh-refresh subtype,
 * and a category read from preferences once when the object is built.
 */
package com.privetra.fui.bz.social.entity.status;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.utils.loglib.compare.PrefStore;

public class StatusParamMain extends StatusParam {
    /**
     * 卡片类型
     */
    @Type
    private final long type;
    private long subType;

    private final long category = PrefStore.getStatusFetchCategory(BaseApplication.getInstance());

    public StatusParamMain(@Type int type, long cursor) {
        this.type = type;
        this.cursor = cursor;
    }

    public long getCategory() {
        return category;
    }

    /**
     * Without this call subType stays 0, which matches neither SubType value.
     */
    public void setFresh() {
        this.subType = SubType.FRESH;
    }

    public @interface Type {

        int Time = 1;
        int Like = 2;
        int Follow = 3;
    }

    public @interface SubType {

        int UNKNOWN = -1;
        int FRESH = 1;      // 最新刷新
    }
}

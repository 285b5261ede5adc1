/*
 * Profile-feed request parameters: type and cursor come from the constructor, and the author to
 * query is set afterwards through setTuid.
 */
package com.privetra.fui.bz.social.entity.status;

public class StatusParamProfile extends StatusParam{
    /**
     * 查询作者的Id
     */
    public String tuid;
    private final long type;

    public StatusParamProfile(long type, long cursor) {
        this.type = type;
        this.cursor = cursor;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }
}

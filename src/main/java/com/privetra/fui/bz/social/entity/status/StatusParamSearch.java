/*
 * Search request parameters: type, cursor and search key, all fixed at construction.
 */
package com.privetra.fui.bz.social.entity.status;

public class StatusParamSearch extends StatusParam{

    private final long type;
    private final String key;

    public StatusParamSearch(long type, long cursor, String key) {
        this.type = type;
        this.cursor = cursor;
        this.key = key;
    }
}

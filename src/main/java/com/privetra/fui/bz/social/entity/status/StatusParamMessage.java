/*
 * Message-feed request parameters: a caller-given type and cursor, with subtype fixed at 7.
 */
package com.privetra.fui.bz.social.entity.status;

public class StatusParamMessage extends StatusParam {
    public StatusParamMessage(long type, long cursor) {
        this.type = type;
        this.cursor = cursor;
    }

    private final long type;
    private final long subtype = 7;
}

/*
 * Holds the query for a paged list: an int type, a long subType, a string key, and cursors in a
 * LongSparseArray keyed by direction. Directions 1 and 2 are folded onto one key. resetPage stores
 * Long.MAX_VALUE, the same value as FIRST_CURSOR, and getCursor returns 0 for an unset slot.
 */
package com.privetra.fui.bz.social.main.base;

import android.util.LongSparseArray;

import com.privetra.fui.utils.loglib.Logger;

public abstract class ListParams {
    protected LongSparseArray<Long> cursor;
    public static final long FIRST_CURSOR = Long.MAX_VALUE;
    public static final int LAST_CURSOR = 0;

    protected int type;
    protected long subType;

    protected String key;

    public ListParams() {
        cursor = new LongSparseArray<>();
    }

    public int getType() {
        return type;
    }

    public long getSubType() {
        return subType;
    }

    public String getKey() {
        return key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(long subType) {
        this.subType = subType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCursor(int flag, long cursorVal) {
        Logger.log("AppLog", String.format("Set t:%d, c:%d", flag, cursorVal));
        cursor.put(getInnerType(flag), cursorVal);
    }

    public long getCursor(int type) {
        Long check = cursor.get(getInnerType(type));
        Logger.log("AppLog", String.format("get t:%d, c:%d", type, check));
        // Example: after setCursor(2, 500), getCursor(1) also returns 500; a type never set
        // returns 0, the value of LAST_CURSOR.
        return check == null ? 0 : check;
    }

    public void resetPage(int flag) {
        setCursor(flag, Long.MAX_VALUE);
    }

    // Both paging directions (1 and 2) share the same cursor slot.
    private int getInnerType(int type) {
        return (type == 1 || type == 2) ? 1 : type;
    }
}

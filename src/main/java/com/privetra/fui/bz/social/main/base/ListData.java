package com.privetra.fui.bz.social.main.base;

/**
 * One page of a list response: the items and the cursor of the next page.
 */
public class ListData<T> {
    private T data;
    private long nextCursor;

    public T getData() {
        return data;
    }

    public long getNextCursor() {
        return nextCursor;
    }
}

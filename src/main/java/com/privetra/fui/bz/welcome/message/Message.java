package com.privetra.fui.bz.welcome.message;

/**
 * One notice from {ho}/fui/message, stored as JSON between launches; frequency is how many more
 * launches show it.
 */
public class Message {
    private String content;
    private String jumpUrl;
    private int frequency;

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * Returns the count before this launch's showing is taken off it.
     */
    public int decreaseFrequency() {
        return frequency--;
    }
}

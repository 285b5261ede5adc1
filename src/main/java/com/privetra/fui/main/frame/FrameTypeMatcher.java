/*
 * Callback that decides whether an integer frame type matches.
 */
package com.privetra.fui.main.frame;

public interface FrameTypeMatcher {

    boolean matchesType(int type);
}

/*
 * Status list parameters with a flag recording whether the last main-feed request asked for fresh
 * results.
 */
package com.privetra.fui.bz.social.main.list;

class StatusListParam extends ListParam {
    private boolean isFresh;

    boolean isFresh() {
        return isFresh;
    }

    void setFresh(boolean fresh) {
        isFresh = fresh;
    }
}

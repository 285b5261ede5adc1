/*
 * ReplyView calls this only on real changes, with true when it is shown and false when hide makes
 * it gone.
 */
package com.privetra.fui.business.social.view.reply;

public interface VisibilityChangeListener {
    void onVisibilityChanged(boolean visible);
}

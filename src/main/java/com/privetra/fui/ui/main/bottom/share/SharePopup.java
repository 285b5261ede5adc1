/*
 * Wraps an AnchoredPopup that is shown beside an anchor view and dismissed on demand; the listener
 * and offset are passed straight to it.
 */
package com.privetra.fui.ui.main.bottom.share;

import android.view.View;

import com.privetra.fui.widget.popup.AnchoredPopup;

public class SharePopup {

    private final AnchoredPopup popup;

    public SharePopup(boolean cancelable, int offsetByLeft) {
        popup = new AnchoredPopup(cancelable, offsetByLeft);
    }


    public void setListener(ShareItemListener listener) {
        popup.setListener(listener);
    }

    public void setOffset(int offset) {
        popup.setOffset(offset);
    }

    /**
     * Does nothing while the popup is already showing, so repeated calls never close it.
     */
    public void show(View anchor) {
        if (!isShowing()) {
            toggle(anchor);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }


    private void toggle(View anchor) {
        boolean visible = !popup.isShowing();

        setShown(visible, anchor);
    }

    /**
     * Uses fixed arguments 4, 0 and false for showAtAnchor; dismisses only if currently showing.
     */
    private void setShown(boolean showing, View anchor) {
        if (showing) {
            popup.showAtAnchor(anchor, 4, 0, false);
        } else if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Dismisses unconditionally but returns whether the popup was showing beforehand, so the
     * caller can tell if anything closed.
     */
    public boolean hide() {
        boolean shouldDismiss = popup.isShowing();
        popup.dismiss();

        return shouldDismiss;
    }
}

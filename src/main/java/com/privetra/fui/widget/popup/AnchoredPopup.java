package com.privetra.fui.widget.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privetra.fui.ui.main.bottom.share.ShareItemListener;
import com.privetra.fui.ui.main.bottom.share.ShareMenuView;

/**
 * The share menu in a popup placed against an anchor view, raised by the offset (px). The menu is
 * built at the first show, from the anchor's context.
 */
public class AnchoredPopup {

    // Vertical positions: the popup's middle on the anchor's, above it, below it, top edges
    // aligned, bottom edges aligned.
    static final int CENTER = 0, ABOVE = 1, BELOW = 2, ALIGN_TOP = 3, ALIGN_BOTTOM = 4;
    // Horizontal positions: the same with left of, right of, left edges and right edges.
    static final int TO_LEFT = 1, TO_RIGHT = 2, ALIGN_LEFT = 3, ALIGN_RIGHT = 4;

    private final boolean cancelable;
    private int offset;
    private PopupWindow window;
    private ShareItemListener listener;

    public AnchoredPopup(boolean cancelable, int offset) {
        this.cancelable = cancelable;
        this.offset = offset;
    }

    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }

    public void showAtAnchor(View anchor, int vertical, int horizontal, boolean fitInScreen) {
        if (window == null) {
            window = new PopupWindow(new ShareMenuView(anchor.getContext()),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setOutsideTouchable(cancelable);
            window.setFocusable(cancelable);
        }
        ((ShareMenuView) window.getContentView()).setListener(listener);
        show(window, anchor, vertical, horizontal, fitInScreen, -offset);
    }

    /**
     * Shows the window at the given positions against the anchor, moved down by yOffset px. With
     * fitInScreen the window is kept inside the screen.
     */
    static void show(PopupWindow window, View anchor, int vertical, int horizontal,
                     boolean fitInScreen, int yOffset) {
        View content = window.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED);
        int width = window.getWidth() > 0 ? window.getWidth()
                : window.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT ? anchor.getRootView().getWidth()
                : content.getMeasuredWidth();
        int height = window.getHeight() > 0 ? window.getHeight() : content.getMeasuredHeight();
        int x;
        switch (horizontal) {
            case TO_LEFT: x = -width; break;
            case TO_RIGHT: x = anchor.getWidth(); break;
            case ALIGN_LEFT: x = 0; break;
            case ALIGN_RIGHT: x = anchor.getWidth() - width; break;
            default: x = (anchor.getWidth() - width) / 2; break;
        }
        // Offsets from the anchor's bottom, where a drop-down starts.
        int y;
        switch (vertical) {
            case ABOVE: y = -anchor.getHeight() - height; break;
            case BELOW: y = 0; break;
            case ALIGN_TOP: y = -anchor.getHeight(); break;
            case ALIGN_BOTTOM: y = -height; break;
            default: y = -(anchor.getHeight() + height) / 2; break;
        }
        window.setClippingEnabled(fitInScreen);
        window.showAsDropDown(anchor, x, y + yOffset, Gravity.NO_GRAVITY);
    }
}

package com.privetra.fui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privetra.fui.bz.social.main.status.OrderView;

import io.reactivex.subjects.PublishSubject;

/**
 * A popup holding the feed's order and category choices; a tap outside closes it.
 */
public class SelectionPopup extends PopupWindow {

    private final OrderView orderView;

    public SelectionPopup(Context context) {
        super(context);
        orderView = new OrderView(context);
        setContentView(orderView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Emits the order chosen (1 time, 2 hot, 3 friend).
     */
    public PublishSubject<Integer> getPositionPublisher() {
        return orderView.getOrderChangePublisher();
    }

    public void showAt(View anchor, int vertical, int horizontal, boolean fitInScreen) {
        AnchoredPopup.show(this, anchor, vertical, horizontal, fitInScreen, 0);
    }
}

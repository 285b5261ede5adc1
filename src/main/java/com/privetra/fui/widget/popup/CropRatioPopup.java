package com.privetra.fui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup with one horizontal row, scrolling when wide, that the crop screen fills with its ratio
 * buttons.
 */
public class CropRatioPopup extends PopupWindow {

    private final LinearLayout ratioLayout;

    public CropRatioPopup(Context context) {
        super(context);
        ratioLayout = new LinearLayout(context);
        ratioLayout.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(ratioLayout);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public LinearLayout getRatioLayout() {
        return ratioLayout;
    }

    public void showOnAnchor(View anchor, int vertical, int horizontal, boolean fitInScreen) {
        AnchoredPopup.show(this, anchor, vertical, horizontal, fitInScreen, 0);
    }
}

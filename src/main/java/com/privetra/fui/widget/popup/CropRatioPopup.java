package com.privetra.fui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The crop screen's row of ratio buttons, shown next to an anchor. Vertical positions: 0 centre,
 * 1 above, 2 below, 3 top edges aligned, 4 bottom edges aligned; horizontal: 0 centre, 1 left,
 * 2 right, 3 left edges aligned, 4 right edges aligned.
 */
public class CropRatioPopup extends PopupWindow {
    private final LinearLayout ratioLayout;

    public CropRatioPopup(Context context) {
        super(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        ratioLayout = new LinearLayout(context);
        scroll.addView(ratioLayout);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public LinearLayout getRatioLayout() {
        return ratioLayout;
    }

    public void hide() {
        if (isShowing()) dismiss();
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        setClippingEnabled(fitInScreen);
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int aw = anchor.getWidth(), ah = anchor.getHeight();
        int[] ys = {-(ah + h) / 2, -(ah + h), 0, -ah, -h};
        int[] xs = {(aw - w) / 2, -w, aw, 0, aw - w};
        showAsDropDown(anchor, xs[horizPos], ys[vertPos]);
    }
}

package com.privetra.fui.callback;

import android.graphics.Point;

import com.privetra.fui.main.frame.FrameItem;
import com.privetra.fui.widget.cardview.CardView;

/**
 * What MainView asks of the screen that hosts it.
 */
public interface MainCallback {
    CardView getCardView();

    int getBottomBarHeight();

    boolean isPickerShowing();

    void onFrameTypeChanged(FrameItem frame);

    void onMajorColorGenerated(int color);

    void onSwipeUpFromBottom();

    void onVerticalSwipe(boolean up);

    boolean onViewTapped();

    /**
     * Opens the colour picker for the tapped zone, preselecting index select; background tells a
     * background or matte zone from the frame.
     */
    void showColorPicker(int select, boolean background, int title, int color, Point point);
}

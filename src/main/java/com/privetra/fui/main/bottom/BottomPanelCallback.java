package com.privetra.fui.main.bottom;

import android.graphics.PointF;
import android.view.View;

import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.bz.callback.EditorController;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.photoedit.process.ProcessCallback;

import java.util.List;

/**
 * Host side of the bottom panel; it combines editor control and processing callbacks with
 * panel-specific events.
 */
public interface BottomPanelCallback extends EditorController, ProcessCallback {
    void onSizeChanged(int width, int height);

    void onRectChanged(int left, int top, int right, int bottom);

    void onStickerPlaced(int index, PointF uri, int j, String url);

    void onTextChanged(int i, String text, float f);

    /**
     * Reports a changed list of panel rows for the given type.
     */
    void onEntriesChanged(int type, List<? extends BottomEntry> items);

    void onTabSelected(View view, BottomTabItem item, boolean accordion);

    void onItemPicked(View view, PickerItem item, int index, boolean isKeyBoardHidden);

    void setTitle2(String title);

    /**
     * Maps a mode to a row index in the panel.
     */
    int resolveIndex(int mode);

    boolean canDelete(int type);

    boolean isEnabledAt(int type);

    void onLabelClicked(View view);

    void onClose();

    boolean isVisibleAll();
}

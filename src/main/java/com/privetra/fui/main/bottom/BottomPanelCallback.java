/*
 * Declares what the host of the bottom panel must handle, on top of EditorController and
 * ProcessCallback: stamp moves, selection and updates, purchase requests, color and category
 * reselection, bundle and picker choices, the title, and closing the panel.
 */
package com.privetra.fui.main.bottom;

import android.graphics.PointF;
import android.view.View;

import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.bz.callback.EditorController;
import com.privetra.fui.pickers.items.PickerItem;
import com.privetra.fui.photoedit.process.ProcessCallback;

import java.util.List;

public interface BottomPanelCallback extends EditorController, ProcessCallback {
    void onStampMoved(int index, int aimIndex);

    void requestPurchase(int type, int index, int position, int source);

    void onStampSelected(int index, PointF uri, int j, String url);

    void onStampUpdated(int i, String text, float f);

    void onColorReselected(int type, List<? extends BottomEntry> items);

    void onBundleSelected(View view, BottomTabItem item, boolean accordion);

    void onPickerSelected(View view, PickerItem item, int index, boolean isKeyBoardHidden);

    void setTitle2(String title);

    int getSelectedPosition(int mode);

    boolean onCategoryReselected(int type);

    boolean loadStamp(int index);

    void onLabelClicked(View view);

    void onClose();

    boolean isVisibleAll();
}

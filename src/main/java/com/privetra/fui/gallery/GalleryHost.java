package com.privetra.fui.gallery;

import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

/**
 * Callbacks from gallery components to their host.
 */
public interface GalleryHost {

    /**
     * 获取当前预览的图片下标。
     *
     * @return image list index
     */
    int getCurrentIndex();

    /**
     * The live list, not a copy; deleteImage changes it.
     */
    ArrayList<String> getImageList();

    /**
     * 立即隐藏Toolbar。
     */
    void hideNow();

    /**
     * 处理返回的按键。
     *
     * @return 返回当前按键处理情况
     */
    boolean handleBack();

    /**
     * Handler on the UI thread, used by components to post work to the host.
     */
    Handler getHandler2();

    /**
     * 检查当前预览image是否可编辑。
     *
     * @return 返回当前URI的可编辑标记
     */
    boolean isEditable();

    /**
     * 切换至Pager进行预览。
     *
     * @param panel bg background view
     * @param view image view
     * @param index image list index
     */
    void openImageAt(View panel, View view, int index);

    /**
     * 设置当前预览图片，
     *
     * @param index index
     * @param animate background animate
     */
    void setCurrentIndex(int index, boolean animate);

    /**
     * Deletes the file and, when that succeeds, removes the URI from the list; returns whether the
     * URI was removed from the list.
     */
    boolean deleteImage(String uri);

    /**
     * 隐藏显示Toolbar
     *
     * @return 是否发生隐藏
     */
    boolean dismissOverlay();

    /**
     * 隐藏显示Panel
     *
     * @return 是否发生隐藏
     */
    boolean dismissPanel();

    /**
     * 定时隐藏Panel.
     */
    void scheduleHide();

    /**
     * Reloads the image list from the launch folder and resets the index to the last image.
     */
    void loadFromSubPath();

    boolean isControlsVisible();

    /**
     * The flow list is back at its top.
     */
    void onScrollTop();

    /**
     * A pager image failed to load.
     */
    void onImageLoadFailed();
}

package com.privetra.fui.net;

import com.privetra.fui.net.upgrade.Version;

import java.util.List;

/**
 * 版本列表的Listener
 */
public interface VersionListListener extends ErrorListener {
    /**
     * 版本列表回调
     */
    void onVersionList(List nodes, Version lastVersion);
}

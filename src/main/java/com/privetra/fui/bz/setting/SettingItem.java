/*
 * Holds one setting tag's id, its label resource and an optional package list, and decides whether
 * the tag is shown: items without packages always are, and the rest only when any listed package
 * is installed.
 */
package com.privetra.fui.bz.setting;

import android.content.Context;

import androidx.annotation.StringRes;

import com.privetra.fui.utils.loglib.compare.AppUtils;

class SettingItem {
    @StringRes
    private final int labelRes;
    private final String[] packageNames;

    private final int id;

    int getId() {
        return this.id;
    }

    SettingItem(@SettingType int id, @StringRes int labelRes) {
        this.id = id;
        this.labelRes = labelRes;
        this.packageNames = null;
    }

    /**
     * Items with no packages use the two-argument constructor, which Java overload resolution
     * prefers over this varargs form, so their packageNames stays null.
     */
    SettingItem(@SettingType int id, @StringRes int labelRes, String... installedPackages) {
        this.id = id;
        this.labelRes = labelRes;
        this.packageNames = installedPackages;
    }

    /**
     * @return 返回true时，需要显示
     */
    boolean isInstalled(Context c) {
        if (packageNames == null) {
            return true;
        }

        return AppUtils.isAnyPackageInstalled(c, packageNames);
    }

    String getLabel(Context c) {
        return c.getString(labelRes);
    }
}

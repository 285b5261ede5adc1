/*
 * Maps category ids to string resources and back. getCategories rebuilds four titled groups of
 * single-bit ids on every call, nameResOf gives each id its label, and idByName reverses the
 * mapping by comparing localized strings, so it depends on the current locale's texts.
 */
package com.privetra.fui.bz.social.entity.category;

import android.content.Context;

import com.privetra.fui.BaseApplication;
import com.privetra.fui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryLookup {
    /**
     * Returns 0 when no label matches; a null name throws NullPointerException at the first equals
     * call.
     */
    public static long idByName(String name) {
        Context context = BaseApplication.getInstance();
        // Two ids, 0x10 and 0x200, both label as c_other; checking that name first returns their
        // combined bits, 0x10 | 0x200 = 0x210, instead of letting the loop stop at 0x10, the first
        // match in iteration order.
        if (name.equals(context.getString(R.string.c_other))) {
            return 0x210;
        }
        Map<Integer, List<CategoryItem>> categoryMap = getCategories();
        for (List<CategoryItem> categoryItems : categoryMap.values()) {
            for (CategoryItem categoryItem : categoryItems) {
                // Names are compared after resolving each item's resource through the application
                // context.
                if (name.equals(context.getString(categoryItem.getNameRes()))) {
                    return categoryItem.getId();
                }
            }
        }
        return 0;
    }

    /**
     * Builds fresh lists and items on each call; the LinkedHashMap is keyed by title string
     * resource and keeps insertion order, so callers iterating it, idByName included, see the
     * groups in the order they are put.
     */
    public static Map<Integer, List<CategoryItem>> getCategories() {
        List<CategoryItem> peopleItems = new ArrayList<>();
        peopleItems.add(new CategoryItem(0x2L));
        peopleItems.add(new CategoryItem(0x4L));
        peopleItems.add(new CategoryItem(0x8L));
        peopleItems.add(new CategoryItem(0x10L));
        List<CategoryItem> styItems = new ArrayList<>();
        styItems.add(new CategoryItem(0x40L));
        styItems.add(new CategoryItem(0x80L));
        styItems.add(new CategoryItem(0x100L));
        styItems.add(new CategoryItem(0x200L));
        List<CategoryItem> tmdItems = new ArrayList<>();
        tmdItems.add(new CategoryItem(0x800L));
        tmdItems.add(new CategoryItem(0x1000L));
        tmdItems.add(new CategoryItem(0x2000L));
        tmdItems.add(new CategoryItem(0x4000L));
        List<CategoryItem> otherItems = new ArrayList<>();
        otherItems.add(new CategoryItem(0x10000L));
        otherItems.add(new CategoryItem(0x20000L));
        // Lists keep insertion order, so 0x80000 is listed before 0x40000 here.
        otherItems.add(new CategoryItem(0x80000L));
        otherItems.add(new CategoryItem(0x40000L));
        Map<Integer, List<CategoryItem>> categoryMap = new LinkedHashMap<>();
        categoryMap.put(R.string.c_title_p, peopleItems);
        categoryMap.put(R.string.c_title_d, styItems);
        categoryMap.put(R.string.c_title_t, tmdItems);
        categoryMap.put(R.string.c_title_o, otherItems);
        return categoryMap;
    }

    /**
     * Checked value by value; any id not listed, including 0 and combined values such as 0x210,
     * falls back to c_other.
     */
    public static int nameResOf(long value) {
        if (value == 0x2) {
            return R.string.c_p_sky;
        }
        if (value == 0x4) {
            return R.string.c_p_plant;
        }
        if (value == 0x8) {
            return R.string.c_p_landscape;
        }
        if (value == 0x10) {
            return R.string.c_other;
        }
        if (value == 0x40) {
            return R.string.c_d_minimalist;
        }
        if (value == 0x80) {
            return R.string.c_d_icy_beauty;
        }
        if (value == 0x100) {
            return R.string.c_d_morandy;
        }
        if (value == 0x200) {
            return R.string.c_other;
        }
        if (value == 0x800) {
            return R.string.c_t_chinese_painting;
        }
        if (value == 0x1000) {
            return R.string.c_t_painting;
        }
        if (value == 0x4000) {
            return R.string.c_t_calligraphy;
        }
        if (value == 0x2000) {
            return R.string.c_t_children;
        }
        if (value == 0x10000) {
            return R.string.c_o_selfie;
        }
        if (value == 0x20000) {
            return R.string.c_o_beauty;
        }
        if (value == 0x40000) {
            return R.string.c_o_fashion;
        }
        if (value == 0x80000) {
            return R.string.c_o_like;
        }
        return R.string.c_other;
    }
}

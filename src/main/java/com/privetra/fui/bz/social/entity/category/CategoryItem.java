/*
 * Pairs a category id with its display string resource, resolved once through
 * CategoryLookup.nameResOf at construction; the package-private constructor limits creation to
 * this package.
 */
package com.privetra.fui.bz.social.entity.category;

import com.privetra.fui.BaseApplication;

public class CategoryItem {
    private final Long id;
    private final int nameRes;

    CategoryItem(Long id) {
        this.id = id;
        this.nameRes = CategoryLookup.nameResOf(id);
    }

    public Long getId() {
        return id;
    }

    public int getNameRes() {
        return nameRes;
    }

    @Override
    public String toString() {
        return "{" + id + "," + BaseApplication.getInstance().getResources().getString(nameRes) + "}";
    }
}

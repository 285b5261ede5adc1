/*
 * Holds one font entry as an index, a file path and its TypefaceOffset, and is Serializable.
 * getShortPath turns the path into a bare file name and falls back to the full path when it cannot
 * cut one out.
 */
package com.privetra.fui.stamp.edit.typeface;

import android.support.annotation.Keep;

import java.io.File;
import java.io.Serializable;

/**
 * 表示一个字体信息
 *
 */
@Keep
public class PathTypeface implements Serializable {
    public int index;
    public String path;
    public TypefaceOffset offset;

    public PathTypeface(int index, String path, TypefaceOffset offset) {
        this.index = index;
        this.path = path;
        this.offset = offset;
    }

    /**
     * @return 短格式，如default
     */
    public String getShortPath() {
        // For "fonts/default.ttf", start is 5 and end is 13, which gives "default". With no dot,
        // end is -1 and substring throws, so the whole path is returned.
        int start = path.lastIndexOf(File.separator);
        int end = path.lastIndexOf('.');
        String shortPath;
        try {
            shortPath = path.substring(start + 1, end);
        } catch (Exception ex) {
            shortPath = path;
        }
        return shortPath;
    }

    @Override
    public String toString() {
        return "{" +
                "index=" + index +
                ", path='" + path + '\'' +
                '}';
    }
}

/*
 * Serializable record of an imported font: its sort index, stored path and glyph offset factors.
 * getShortPath reduces a path to its bare file name.
 */
package com.privetra.fui.feature.stamp.edit.typeface;

import java.io.File;
import java.io.Serializable;

public class PathTypeface implements Serializable {
    public int index;
    public String path;
    public TypefaceOffset offset;

    /**
     * The copy is shallow: the new object shares the same TypefaceOffset instance.
     */
    public PathTypeface(PathTypeface pathTypeface) {
        this(pathTypeface.index, pathTypeface.path, pathTypeface.offset);
    }

    public PathTypeface(int index, String shortPath, TypefaceOffset typefaceOffset) {
        this.index = index;
        this.path = shortPath;
        this.offset = typefaceOffset;
    }


    public String getShortPath() {
        return getShortPath(path);
    }

    /**
     * Takes the text between the last separator and the last dot, so "/fonts/abc.ttf" gives "abc".
     * With no dot, or a dot before the last separator, substring throws and the whole path is
     * returned.
     */
    public static String getShortPath(String path) {
        int start = path.lastIndexOf(File.separator);
        int end = path.lastIndexOf('.');
        try {
            return path.substring(start + 1, end);
        } catch (Exception e) {
            return path;
        }
    }

    @Override
    public String toString() {
        return "{index=" + index + ", path='" + path + '\'' + '}';
    }
}

/*
 * A Serializable snapshot of a stamp's editing state: id, scale, round factor, a boolean flag,
 * text, typeface path, point count, two path strings, a bounding Rect, and a storage path plus the
 * previous one. The four constructors cover the full set of fields, a default with scale 1 and
 * factor −1, a storage path alone, and a copy of another instance under a new id. Apart from
 * lastPath and storePath, which have setters, the fields are set only by the constructors.
 */
package com.privetra.fui.bz.stamp.edit;

import android.graphics.Rect;

import java.io.Serializable;

public class StampSerializable implements Serializable {
    private int id;
    private float scale;
    private float roundShapeFactor;
    private boolean isYangWen;
    private String text;
    private String typefacePath;
    private int pathSize;
    private String pathX, pathY;
    /**
     * Held by reference, so the copy constructor shares this Rect with its source.
     */
    private Rect wholeRect;
    private String storePath;
    private String lastPath;

    public int getId() {
        return id;
    }

    public String getLastPath() {
        return lastPath;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    /**
     * storePath and lastPath stay null here.
     */
    public StampSerializable(int id, boolean isYangWen, float scale, float roundShapeFactor, String text, String typefacePath, int pathSize, String pathX, String pathY, Rect rect) {
        this.id = id;
        this.roundShapeFactor = roundShapeFactor;
        this.isYangWen = isYangWen;
        this.scale = scale;
        this.text = text;
        this.typefacePath = typefacePath;
        this.pathSize = pathSize;
        this.pathX = pathX;
        this.pathY = pathY;
        this.wholeRect = rect;
    }

    public StampSerializable() {
        // −1 is the value StampEditorArt applies when rounding is off; the text and other
        // references stay null.
        roundShapeFactor = -1;
        scale = 1;
    }

    public StampSerializable(String storePath) {
        // Unlike the no-arg constructor, scale and roundShapeFactor stay 0 here.
        this.storePath = storePath;
    }

    public StampSerializable(int id, StampSerializable editPicture) {
        this.id = id;
        // The scale is taken from the new id, not from the source: id 0 gives 1.2 and any other id
        // gives 1.
        this.scale = id == 0 ? 1.2f : 1;
        this.roundShapeFactor = editPicture.roundShapeFactor;
        this.isYangWen = editPicture.isYangWen;
        this.text = editPicture.text;
        this.typefacePath = editPicture.typefacePath;
        this.pathSize = editPicture.pathSize;
        this.pathX = editPicture.pathX;
        this.pathY = editPicture.pathY;
        // The same Rect instance is shared, so a change through either object shows in both.
        this.wholeRect = editPicture.wholeRect;
        // Both paths take the source's storePath, and the source's own lastPath is not carried
        // over.
        this.storePath = this.lastPath = editPicture.storePath;
    }

    public String getTypefacePath() {
        return typefacePath;
    }

    public float getScale() {
        return scale;
    }

    public boolean isYangWen() {
        return isYangWen;
    }

    public String getText() {
        return text;
    }

    public float getRoundShapeFactor() {
        return roundShapeFactor;
    }

    public int getPathSize() {
        return pathSize;
    }

    public String getPathX() {
        return pathX;
    }

    public String getPathY() {
        return pathY;
    }

    public Rect getWholeRect() {
        return wholeRect;
    }

    @Override
    public String toString() {
        // pathSize is printed, but the pathX and pathY strings are left out.
        return "StampSerializable{" +
                "id=" + id +
                ", scale=" + scale +
                ", roundShapeFactor=" + roundShapeFactor +
                ", isYangWen=" + isYangWen +
                ", text='" + text + '\'' +
                ", typefacePath='" + typefacePath + '\'' +
                ", pathSize=" + pathSize +
                ", wholeRect=" + wholeRect +
                ", storePath='" + storePath + '\'' +
                ", lastPath='" + lastPath + '\'' +
                '}';
    }
}

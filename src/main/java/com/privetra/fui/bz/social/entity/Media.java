/*
 * Holds one media item of a post and turns it into ContentValues rows for local storage, parsing
 * numeric fields leniently from strings. Its frame, matte, background and saving size strings are
 * the tags containFuiTag checks, and its duration decides the image background color.
 */
package com.privetra.fui.bz.social.entity;

import android.content.ContentValues;
import android.graphics.Color;
import android.text.TextUtils;

import com.privetra.fui.widget.tagview.TagColors;

import java.io.Serializable;

public class Media implements Serializable {
    /**
     * Fixed at 1; changing it makes previously serialized Media instances fail to deserialize.
     */
    private static final long serialVersionUID = 1;
    /**
     * 媒体ID
     */
    private long id;
    /**
     * 发布ID
     */
    private long targetID;
    /**
     * 类型
     */
    private int type;
    private String url;
    private int width;
    private int height;
    /**
     * 视频时长
     */
    private int duration;
    /**
     * 边框
     */
    private String frame;
    /**
     * 透明描边
     */
    private String matte;
    /**
     * 背景
     */
    private String background;

    /**
     * 用于保存的图片分辨率
     */
    private String savingSize;

    public Media() {
    }

    /**
     * Builds an item of type 1 from string dimensions; width and height go through tryCatch, so
     * "1080" becomes 1080 and a null or non-numeric value becomes 0.
     */
    public Media(long id, long pid, String width, String height) {
        this.id = id;
        this.targetID = pid;
        this.type = 1;
        this.width = tryCatch(width);
        this.height = tryCatch(height);
    }

    /**
     * Puts the current time and the given md5 into the row beside the item's own fields, with _id
     * taken from id; size is parsed like the dimensions, so a bad size is stored as 0.
     */
    public ContentValues getContentValues(String md5, String size) {
        ContentValues v = new ContentValues();
        v.put("time", System.currentTimeMillis());
        v.put("md5", md5);
        v.put("_id", id);
        v.put("type", type);
        v.put("size", tryCatch(size));
        v.put("width", width);
        v.put("height", height);
        v.put("duration", duration);
        v.put("frame", frame);
        v.put("matte", matte);
        v.put("background", background);
        v.put("saving_size", savingSize);
        return v;
    }

    /**
     * Integer.valueOf throws for null, non-numeric or out-of-int-range text such as "3000000000";
     * every such case collapses to 0 instead of failing the caller.
     */
    private int tryCatch(String v) {
        try {
            return Integer.valueOf(v);
        } catch (Exception e) {
            return 0;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetID() {
        return targetID;
    }

    public void setTargetID(long targetID) {
        this.targetID = targetID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFrame() {
        return frame;
    }

    public String getMatte() {
        return matte;
    }

    public String getBackground() {
        return background;
    }

    public String getSavingSize() {
        return savingSize;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setMatte(String matte) {
        this.matte = matte;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setSavingSize(String savingSize) {
        this.savingSize = savingSize;
    }


    /**
     * Null-tolerant entry point: a missing media gets white, otherwise the instance decides.
     */
    public static int getImageBgColor(Media media) {
        return media == null ? Color.WHITE : media.getImageBgColor();
    }

    private int getImageBgColor() {
        // A nonzero duration gives white; zero duration falls back to the tag widget's default
        // background color.
        if (duration != 0) {
            return Color.WHITE;
        } else {
            return TagColors.defaultBgColor();
        }
    }

    @Override
    public String toString() {
        return "Media{" +
                "id=" + id +
                ", targetID=" + targetID +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", frame='" + frame + '\'' +
                ", matte='" + matte + '\'' +
                ", background='" + background + '\'' +
                ", savingSize='" + savingSize + '\'' +
                '}';
    }

    public boolean containFuiTag() {
            // True as soon as any one of the four tag strings is non-empty; TextUtils.isEmpty
            // counts both null and "" as empty, so all four must be null or "" for false.
            return !(TextUtils.isEmpty(frame) && TextUtils.isEmpty(matte) && TextUtils.isEmpty(background) && TextUtils.isEmpty(savingSize));
    }
}

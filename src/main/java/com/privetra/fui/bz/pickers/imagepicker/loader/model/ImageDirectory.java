/*
 * Models one picker directory. It holds a bucket id and name, a cover path, the date added, a
 * checked flag and its images in insertion order. Identity depends only on bucket id and name:
 * equals requires both ids to be non-empty. hashCode stays consistent with equals because equal
 * objects share the same id and name.
 */
package com.privetra.fui.bz.pickers.imagepicker.loader.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageDirectory {
    private String bucketId;
    private String name;
    private String coverPath;
    private long dateAdded;
    private List<ImageItem> images = new ArrayList<>();

    private boolean checked;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ImageDirectory)) return false;

        ImageDirectory that = (ImageDirectory) o;

        // Despite its name, the flag only checks that both bucket ids are non-empty. When either
        // id is empty, two distinct instances are never equal.
        boolean isSameName = !TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(that.bucketId);
        if (isSameName) {
            if (!TextUtils.equals(bucketId, that.bucketId)) {
                return false;
            }

            if (!TextUtils.equals(name, that.name)) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // An empty id falls back to the name's hash, or 0 when the name is also empty. Otherwise
        // the name is folded in as 31 × idHash + nameHash. For example, Recent with an empty name
        // hashes to "Recent".hashCode().
        if (TextUtils.isEmpty(bucketId)) {
            if (TextUtils.isEmpty(name)) {
                return 0;
            }
            return name.hashCode();
        }

        int result = bucketId.hashCode();
        if (!TextUtils.isEmpty(name)) {
            result = 31 * result + name.hashCode();
        }
        return result;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this directory.
     */
    public List<ImageItem> getImages() {
        return images;
    }

    /**
     * Builds a new list on each call, in the same order as the images.
     */
    public List<String> getImagePaths() {
        List<String> paths = new ArrayList<>(images.size());
        for (ImageItem item : images) {
            paths.add(item.getPath());
        }
        return paths;
    }

    public void addImage(ImageItem imageItem) {
        if (imageItem == null) {
            return;
        }
        images.add(imageItem);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "";
    }
}

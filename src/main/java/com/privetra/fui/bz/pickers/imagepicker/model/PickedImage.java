/*
 * Describes a chosen image by its full-size Uri and an index, with an optional thumbnail Uri and a
 * mutable position. The class is Parcelable, so it can be passed between Android components. Only
 * the four fields declared here are written to and read from the parcel. State held by the
 * Selectable superclass is not carried across.
 */
package com.privetra.fui.bz.pickers.imagepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.privetra.fui.pickers.items.Selectable;

public class PickedImage extends Selectable implements Parcelable {

    // 原图
    public final Uri uri;

    // 缩略图
    public Uri thumbUri;

    public final int index;

    /**
     * Starts at -1111 until a caller assigns a position.
     */
    public int position = -1111;

    public PickedImage(Uri uri, int index) {
        this.uri = uri;
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.thumbUri, flags);
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.index);
        dest.writeInt(this.position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "";
    }

    protected PickedImage(Parcel in) {
        this.thumbUri = in.readParcelable(Uri.class.getClassLoader());
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.index = in.readInt();
        this.position = in.readInt();
    }

    public static final Creator<PickedImage> CREATOR = new Creator<PickedImage>() {
        @Override
        public PickedImage createFromParcel(Parcel source) {
            return new PickedImage(source);
        }

        @Override
        public PickedImage[] newArray(int size) {
            return new PickedImage[size];
        }
    };
}

/*
 * Carries crop settings, a rotation, an image filter and a list of points across Android Parcel
 * boundaries, for example inside an Intent or Bundle. A Parcel has no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR is
 * what the framework calls to rebuild instances and arrays.
 */
package com.privetra.fui.bundle.main;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.privetra.fui.bz.crop.ColorScheme;
import com.privetra.fui.utils.bitmap.ImageFilter;

import java.util.ArrayList;

public class CropParcel implements Parcelable {
    public final ColorScheme crop;
    public final int rotation;
    public final ImageFilter filter;
    public final ArrayList<PointF> points;

    public CropParcel(ColorScheme crop, int rotation, ImageFilter filter,
                      ArrayList<PointF> points) {
        this.crop = crop;
        this.rotation = rotation;
        this.filter = filter;
        this.points = points;
    }

    /**
     * Reads in exactly the order writeToParcel writes: parcelable, int, parcelable, typed list.
     * Reordering either side corrupts every later field.
     */
    protected CropParcel(Parcel in) {
        crop = in.readParcelable(ColorScheme.class.getClassLoader());
        rotation = in.readInt();
        filter = in.readParcelable(ImageFilter.class.getClassLoader());
        points = in.createTypedArrayList(PointF.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(crop, flags);
        dest.writeInt(rotation);
        dest.writeParcelable(filter, flags);
        dest.writeTypedList(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropParcel> CREATOR = new Creator<CropParcel>() {
        @Override
        public CropParcel createFromParcel(Parcel in) {
            return new CropParcel(in);
        }

        @Override
        public CropParcel[] newArray(int size) {
            return new CropParcel[size];
        }
    };
}

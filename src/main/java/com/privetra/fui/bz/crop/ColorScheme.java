package com.privetra.fui.bz.crop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colours taken from an image's palette (BitmapUtils.generatePalette): the dominant colour, a
 * primary colour that differs from it, and a muted secondary colour. A new scheme is not valid.
 */
public class ColorScheme implements Parcelable {
    private boolean valid;
    private int dominantColor;
    private int primaryColor;
    private int secondaryColor;

    public ColorScheme() {
    }

    protected ColorScheme(Parcel in) {
        valid = in.readInt() != 0;
        dominantColor = in.readInt();
        primaryColor = in.readInt();
        secondaryColor = in.readInt();
    }

    public ColorScheme setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    public ColorScheme setDominantColor(int color) {
        dominantColor = color;
        return this;
    }

    public ColorScheme setPrimaryColor(int color) {
        primaryColor = color;
        return this;
    }

    public ColorScheme setSecondaryColor(int color) {
        secondaryColor = color;
        return this;
    }

    public boolean isValid() {
        return valid;
    }

    public int getColor() {
        return dominantColor;
    }

    public int getThemeColor() {
        return primaryColor;
    }

    public int getTintColor() {
        return secondaryColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(valid ? 1 : 0);
        dest.writeInt(dominantColor);
        dest.writeInt(primaryColor);
        dest.writeInt(secondaryColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ColorScheme> CREATOR = new Creator<ColorScheme>() {
        @Override
        public ColorScheme createFromParcel(Parcel in) {
            return new ColorScheme(in);
        }

        @Override
        public ColorScheme[] newArray(int size) {
            return new ColorScheme[size];
        }
    };
}

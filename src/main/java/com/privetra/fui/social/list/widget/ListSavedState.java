/*
 * Parcelable snapshot of a list's scroll state: first visible position, selection, offsets, width,
 * per-item int states keyed by int, and the enclosing view's own saved state. writeToParcel and
 * the Parcel constructor must handle fields in the same order, with itemStates sent as a count
 * followed by key-value pairs. EMPTY marks an absent parent state: unparceling turns null into
 * EMPTY, and the one-argument constructor turns EMPTY back into null.
 */
package com.privetra.fui.social.list.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Container for the saved state of a list.
 */
public class ListSavedState implements Parcelable {

    /**
     * An anonymous subclass instance that is compared by identity in the constructors.
     */
    public static final ListSavedState EMPTY = new ListSavedState() {
    };

    /**
     * selected position
     */
    public int selectedPosition = -1;

    /**
     * first visible position
     */
    public int firstVisiblePosition;

    /**
     * top offset
     */
    public int topOffset;

    /**
     * left offset
     */
    public int leftOffset;

    /**
     * width
     */
    public int width;

    /**
     * store subviews state
     */
    public SparseIntArray itemStates;

    /**
     * The enclosing view's saved state. It is null when absent, except after unparceling, where an
     * absent state becomes EMPTY.
     */
    public Parcelable superState;

    public ListSavedState() {
        superState = null;
    }

    public ListSavedState(Parcelable superState) {
        this.superState = superState == EMPTY ? null : superState;
    }

    /**
     * Reads in the same order that writeToParcel writes, with firstVisiblePosition before
     * selectedPosition; changing the order on only one side swaps the values.
     */
    public ListSavedState(Parcel in) {

        // Uses RecyclerView's class loader so a nested RecyclerView saved state can be rebuilt.
        Parcelable superState = in.readParcelable(RecyclerView.class.getClassLoader());
        this.superState = superState == null ? EMPTY : superState;

        this.firstVisiblePosition = in.readInt();
        this.selectedPosition = in.readInt();
        this.topOffset = in.readInt();
        this.leftOffset = in.readInt();
        this.width = in.readInt();

        // After unparceling, itemStates is never null, even if it was null or empty when written.
        itemStates = new SparseIntArray();
        int size = in.readInt();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int key = in.readInt();
                int value = in.readInt();
                itemStates.put(key, value);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
        dest.writeInt(firstVisiblePosition);
        dest.writeInt(selectedPosition);
        dest.writeInt(topOffset);
        dest.writeInt(leftOffset);
        dest.writeInt(width);

        // A null itemStates is written as size 0, with no pairs following.
        int size = itemStates == null ? 0 : itemStates.size();
        dest.writeInt(size);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                dest.writeInt(itemStates.keyAt(i));
                dest.writeInt(itemStates.valueAt(i));
            }
        }
    }

    public static final Parcelable.Creator<ListSavedState> CREATOR = new Parcelable.Creator<ListSavedState>() {
        @Override
        public ListSavedState createFromParcel(Parcel in) {
            return new ListSavedState(in);
        }

        @Override
        public ListSavedState[] newArray(int size) {
            return new ListSavedState[size];
        }
    };

    public Parcelable getSuperState() {
        return superState;
    }
}

/*
 * Immutable integer width and height with value equality and a WIDTHxHEIGHT text form, for example
 * 640x480.
 */
package com.privetra.fui.bundle.main;

/**
 * An immutable size.
 */
public final class Size {
    private final int width;
    private final int height;

    public Size(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Only another Size with the same width and height is equal. Because the class is final, no
     * subclass can break the symmetry.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }

        if (object instanceof Size) {
            final Size other = (Size) object;
            return (this.width == other.width && this.height == other.height);
        }
        return false;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }

    /**
     * Rotating width by 16 bits keeps swapped sizes apart. Size(1, 2) hashes to 0x10000 ^ 2 =
     * 65538, while Size(2, 1) gives 0x20000 ^ 1 = 131073.
     */
    @Override
    public int hashCode() {
        // height xor the width rotated by 16 bits
        return this.height ^ ((this.width << (Integer.SIZE / 2)) | (this.width >>> (Integer.SIZE / 2)));
    }
}

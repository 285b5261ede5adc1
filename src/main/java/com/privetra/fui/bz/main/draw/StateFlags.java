/*
 * Stores three on/off bits, worth 1, 2 and 4, in one int; clearing and testing touch only those
 * bits.
 */
package com.privetra.fui.bz.main.draw;

public class StateFlags {

    private int flags;

    public void setFlagOne(boolean value) {
        setFlag(value, 1);
    }

    public void setFlagTwo(boolean value) {
        setFlag(value, 1 << 1);
    }

    public void setFlagFour(boolean value) {
        setFlag(value, 1 << 2);
    }


    public void clearFlags() {
        flags &= ~7;
    }

    public boolean hasFlags() {
        return (flags & 7) != 0;
    }

    private void setFlag(boolean value, int flag) {
        if (value) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

}

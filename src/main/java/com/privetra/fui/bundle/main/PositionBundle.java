/*
 * Serializable pair of public, mutable ints, position and opt, for passing both as one value.
 */
package com.privetra.fui.bundle.main;

import java.io.Serializable;

public class PositionBundle implements Serializable {
    public int position;
    public int opt;

    public PositionBundle(int position, int opt) {
        this.position = position;
        this.opt = opt;
    }
}

/*
 * Immutable outcome of a trial check: whether the trial counts as active and whether a
 * remaining-days toast accompanies it.
 */
package com.privetra.fui.net.ui;

public class TrialResult {
    public final boolean active;
    public final boolean hintNeeded;

    public TrialResult(boolean active, boolean hintNeeded) {
        this.active = active;
        this.hintNeeded = hintNeeded;
    }
}

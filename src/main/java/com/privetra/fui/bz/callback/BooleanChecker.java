/*
 * Single-method predicate mapping a boolean input to a boolean decision.
 */
package com.privetra.fui.bz.callback;

public interface BooleanChecker {

    boolean check(final boolean value);
}

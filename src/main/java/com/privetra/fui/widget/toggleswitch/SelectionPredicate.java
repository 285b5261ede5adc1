/*
 * Contract for deciding whether a given pair may become the selected item.
 */
package com.privetra.fui.widget.toggleswitch;

import android.util.Pair;

public interface SelectionPredicate {
  boolean canSelect(Pair point);
}

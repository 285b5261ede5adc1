package com.privetra.fui.widget.effect.impl;

import com.privetra.fui.widget.effect.style.OverlayStyle;

/**
 * One of the overlay styles UiUtils.createRandomEffect picks from.
 */
public abstract class RandomEffect extends OverlayStyle {
}

/*
 * Animation interpolator that oscillates around 1 with shrinking swings, computing 1 −
 * e^(−t/decay)·cos(frequency·t).
 */
package com.privetra.fui.business.social.view.bottom;

import android.view.animation.Interpolator;

/**
 * <p/>阻尼震荡插值器.
 */
public class DampedOscillationInterpolator implements Interpolator {
  private double decay = 1.0;
  private double frequency = 10.0;

  public DampedOscillationInterpolator(double decay, double frequency) {
    this.decay = decay;
    this.frequency = frequency;
  }

  @Override
  public float getInterpolation(float t) {
    double negativeDecay = -t;
    double base = Math.pow(Math.E, negativeDecay / decay);
    double times = -1.0;
    double cos = Math.cos(frequency * t);
    // At t=0 this gives 0; with decay 1 and frequency 10, t=1 gives about 1.31, overshooting
    // before settling.
    return (float) (times * base * cos + 1.0);
  }
}

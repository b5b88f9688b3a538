package com.syvinor.nurseryrhymespro.games.Utility;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator  {

  /**
   How often the wobble occurs during the animation.
   */
  double mFrequency;

  /**
   The amplitude of the wobble. Reduce this for a "tighter" effect.
   */
  double mAmplitude;

  public DampedOscillationInterpolator(double amplitude, double frequency ) {
    mAmplitude = amplitude;
    mFrequency = frequency;
  }

  @Override
  public float getInterpolation(float input) {
    // Gives 0 at input 0 (e^0 · cos 0 = 1) and settles toward 1 as e^(-input/amplitude) shrinks; a
    // larger amplitude makes the swing die out more slowly.
    return (float)(-1.0 * Math.pow(Math.E, -input/ mAmplitude) * Math.cos(mFrequency * input) + 1);
  }
}

package com.syvinor.nurseryrhymespro.animation

import android.view.animation.Interpolator
import kotlin.math.cos
import kotlin.math.exp

/**
 * A damped spring: overshoots the end and settles on it. amplitude sets how far it swings and how
 * fast the swing dies out (smaller swings longer), frequency how often it swings.
 */
class SpringInterpolator(private val amplitude: Double, private val frequency: Double) : Interpolator {
    override fun getInterpolation(time: Float): Float =
        (-1 * exp(-time / amplitude) * cos(frequency * time) + 1).toFloat()
}

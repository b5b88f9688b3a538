package com.syvinor.nurseryrhymespro.learning.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewAnimationUtils

/**
 * A circular reveal (or hide) of a view around (centerX, centerY), drawn in the given layer type
 * (View.LAYER_TYPE_*) while it runs; the view gets its own layer type back at the end.
 */
object CircularRevealCompat {

    fun createCircularReveal(
        view: View, centerX: Int, centerY: Int, startRadius: Float, endRadius: Float, layerType: Int
    ): Animator {
        val reveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius)
        val previousLayerType = view.layerType
        reveal.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                view.setLayerType(layerType, null)
            }

            override fun onAnimationEnd(animation: Animator) {
                view.setLayerType(previousLayerType, null)
            }
        })
        return reveal
    }
}

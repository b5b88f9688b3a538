/*
 * Completes hiding the thumbnail panel on the tracing activity once a scale animation ends. Only
 * the animation that started from scale 0.70 does this: it clears the flag, releases the fragment,
 * hides the container, takes the alphabet layout out of half-screen and calls callThumbView with
 * viewDelay.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import android.animation.Animator
import android.widget.FrameLayout
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils

class ThumbAnimatorListener(
    private val fromScale: Float,
    private val activity: TracingViewActivity
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // This is an exact float comparison, so any other start scale ends with no effect.
        if (fromScale == 0.70f) {
            activity.mIsThumbVisible = false
            // destroy thumb fragment
            activity.releaseFragment()
            ViewVisibilityUtils.showInvisibleView(activity.findViewById<FrameLayout>(ViewIds.thumb_container), false)
            activity.alphabetLayout?.setHalfScreen(false)
            activity.callThumbView(activity.viewDelay)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}

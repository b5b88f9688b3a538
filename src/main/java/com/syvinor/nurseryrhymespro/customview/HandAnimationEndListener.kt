/*
 * Relays the end of the hand's pulse AnimatorSet to the owning view's frame callback. When built
 * with doShowHandAnimation true, it also stores false under the DemoFirstTime preference key.
 */
package com.syvinor.nurseryrhymespro.customview

import android.animation.Animator

import com.syvinor.nurseryrhymespro.utility.PreferenceData

class HandAnimationEndListener(
    private val handAnimation: CustomHandAnimation,
    private val doShowHandAnimation: Boolean
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // The callback is read when the animation ends, so one set after the start is still used.
        // A null callback is skipped.
        handAnimation.mCallContinously?.docontinousAnimWithDelay()

        if (doShowHandAnimation)
            PreferenceData.getInstance().setBooleanData("DemoFirstTime", false)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}

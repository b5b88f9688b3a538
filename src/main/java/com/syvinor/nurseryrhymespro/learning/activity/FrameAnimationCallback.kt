/*
 * Passes only the frame animation's end on to the tracing activity by calling
 * animateFrameAnimationView; stopped and per-frame events are ignored.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import com.syvinor.nurseryrhymespro.learning.util.FrameAnimationController

class FrameAnimationCallback(
    private val activity: TracingViewActivity
) : FrameAnimationController.OnFrameAnimationListener {
    override fun onFrameAnimStopped() {
    }

    override fun onFrameAnimChanged(frame: Int) {
    }

    override fun onFrameAnimEnd() {
        activity.animateFrameAnimationView(500)
    }
}

package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.util.AnimationHelper

/**
 * Times the run of the "Z" object inside its TracingActionView. startAnimation starts the run:
 * it lasts one gate pass for each action count of the object; then the gates stop and the view
 * is told to stop the move, which plays the stop clip. pauseAnimation keeps the time left for
 * the next start, stopAnimation drops it.
 */
class TimerClass(context: Context) : View(context) {

    private val timer = Handler(Looper.getMainLooper())
    private var runTime = PASS_TIME
    private var remaining = PASS_TIME
    private var startedAt = 0L

    private val endOfRun = Runnable {
        startedAt = 0L
        remaining = runTime
        AnimationHelper.stopParallax()
        (parent as? TracingActionView)?.stopZAnimation()
    }

    fun init(obj: LActTracingObj) {
        val count = obj.charObjs?.firstOrNull()?.actionAnimationCount ?: 1
        runTime = PASS_TIME * maxOf(1, count)
        remaining = runTime
    }

    fun startAnimation() {
        timer.removeCallbacks(endOfRun)
        startedAt = SystemClock.uptimeMillis()
        timer.postDelayed(endOfRun, remaining)
    }

    fun pauseAnimation() {
        if (startedAt == 0L) return
        timer.removeCallbacks(endOfRun)
        remaining = maxOf(0L, remaining - (SystemClock.uptimeMillis() - startedAt))
        startedAt = 0L
    }

    fun stopAnimation() {
        timer.removeCallbacks(endOfRun)
        startedAt = 0L
        remaining = runTime
    }

    companion object {
        /** One pass of the gates, as TracingActionView starts them (2500 ms). */
        private const val PASS_TIME = 2500L
    }
}

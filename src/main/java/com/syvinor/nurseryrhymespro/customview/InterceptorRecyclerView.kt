/*
 * Blocks touches on the list for a set time after a tap: the view registers itself as its own item
 * touch listener, a lift while idle calls disableTemporarily, and a delayed handler runnable later
 * calls release to clear preventTouch.
 */
package com.syvinor.nurseryrhymespro.customview

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import logging.Logger

/**
 * This class controls the time duration of the click event, so that, disables the touch and clicks for a certain time,
 * after clicking an item
 *
 * This class extends the RecyclerView and implements OnItemTouchListener
 */
class InterceptorRecyclerView : RecyclerView, RecyclerView.OnItemTouchListener {

    private val mHandler = Handler()
    var mLastTappedMillis: Long = 0
    var preventTouch: Boolean = false

    constructor(context: Context) : super(context) {
        addOnItemTouchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addOnItemTouchListener(this)
    }

    /**
     * Repeated calls each post another delayed release; the earliest to run clears the flag and
     * cancels the rest.
     */
    fun disableTemporarily(durationMillis: Long = TOUCH_DISABLE_DURATION) {
        preventTouch = true
        mLastTappedMillis = SystemClock.elapsedRealtime()
        Logger.debug(TAG, "disableTemporarily")
        mHandler.postDelayed(mThumbEnableRunnable, durationMillis)
    }

    /**
     * Removing pending callbacks keeps a queued timer from running after a manual release.
     */
    fun release() {
        preventTouch = false
        mLastTappedMillis = 0
        mHandler.removeCallbacks(mThumbEnableRunnable)
    }

    private val mThumbEnableRunnable = Runnable { release() }

    fun removeCustomTouchListener() {
        removeOnItemTouchListener(this)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Returning true claims the gesture, so rows receive nothing until release runs.
        if (preventTouch) {
            return true
        }
        // A lift that ends a drag or fling is not idle, so only taps start the block.
        if (e.action == MotionEvent.ACTION_UP && rv.scrollState == SCROLL_STATE_IDLE) {
            Logger.debug(TAG, "onInterceptTouchEvent:: preventTouch")
            disableTemporarily()
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    companion object {
        const val TOUCH_DISABLE_DURATION: Long = 1500
        const val TAG = "InterceptorRecyclerView"
    }
}

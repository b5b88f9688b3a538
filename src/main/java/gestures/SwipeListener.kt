package gestures

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A touch listener for views that reports a horizontal fling as a swipe to the left or right.
 */
class SwipeListener(context: Context?, listener: OnSwipeListener) : View.OnTouchListener {

    interface OnSwipeListener {
        fun onSwipeLeft()
        fun onSwipeRight()
    }

    private var mListener: OnSwipeListener? = listener
    private var mDetector: GestureDetector? = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
            e1 != null && reportSwipe(mListener, e2.x - e1.x, e2.y - e1.y, velocityX)
    })

    override fun onTouch(v: View?, event: MotionEvent): Boolean = mDetector?.onTouchEvent(event) ?: false

    /** Drops the listener, so nothing is reported any more. */
    fun release() {
        mListener = null
        mDetector = null
    }

    companion object {
        private const val MIN_DISTANCE = 100
        private const val MIN_VELOCITY = 100

        /** A fling counts as a swipe when it is mostly sideways, long enough and fast enough. */
        internal fun reportSwipe(listener: OnSwipeListener?, dx: Float, dy: Float, velocityX: Float): Boolean {
            if (listener == null || abs(dx) <= abs(dy) || abs(dx) < MIN_DISTANCE || abs(velocityX) < MIN_VELOCITY) {
                return false
            }
            if (dx < 0) listener.onSwipeLeft() else listener.onSwipeRight()
            return true
        }
    }
}

package gestures

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a horizontal fling over a list as a swipe, while taps still reach its items.
 */
class RecyclerSwipeListener(context: Context?, listener: SwipeListener.OnSwipeListener) : RecyclerView.OnItemTouchListener {

    private var mListener: SwipeListener.OnSwipeListener? = listener
    private var mDetector: GestureDetector? = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
            e1 != null && SwipeListener.reportSwipe(mListener, e2.x - e1.x, e2.y - e1.y, velocityX)
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        mDetector?.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    /** Drops the listener, so nothing is reported any more. */
    fun release() {
        mListener = null
        mDetector = null
    }
}

/*
 * Reacts to a circular reveal on the tracing activity, with isFirst choosing which of two phases
 * it handles. At the start of the later phase it paints the background with the colour of the item
 * at nextSelPos. At the end it either finishes the first phase and calls
 * circularRevealActivity(false), resets for a next tracing item, or leaves through
 * onBackPressCall. It reads the activity's mTotalList, nextSelPos and colour fields directly, so
 * those must be set before the animation runs.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.utility.RegexValidator
import java.lang.ref.WeakReference
import com.syvinor.nurseryrhymespro.R

class RevealAnimatorListener(
    private val isFirst: Boolean,
    private val activity: TracingViewActivity,
    private val circularRevealRef: WeakReference<Animator?>
) : AnimatorListenerAdapter() {


    override fun onAnimationEnd(animation: Animator) {
        // Removes every listener from the referenced animator; if it has already been garbage
        // collected, nothing is done.
        circularRevealRef.get()?.removeAllListeners()
        super.onAnimationEnd(animation)
        if (isFirst) {
            activity.alphabetLayout?.visibility = View.GONE
            val bgView = activity.findViewById<ImageView>(ViewIds.bg)
            // mRandomColors is asserted non-null, and mRndCol must be a valid index into it.
            bgView?.setBackgroundColor(activity.mRandomColors!![activity.mRndCol])
            activity.circularRevealActivity(false)
        } else if (activity.mTotalList!!.isNotEmpty() && activity.mTotalList!!.size > activity.nextSelPos
            && activity.mTotalList!![activity.nextSelPos] is LActTracingObj
        ) {
            // Reached only when nextSelPos points into the list at an LActTracingObj, e.g. size 3
            // and nextSelPos 2; an empty list or nextSelPos 3 goes back instead.
            activity.clearAnimation()
            activity.resetActivity()
        } else {
            activity.onBackPressCall()
        }

    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        if (!isFirst) {
            if (activity.mTotalList!!.isNotEmpty() && activity.mTotalList!!.size > activity.nextSelPos
                && activity.mTotalList!![activity.nextSelPos] is LActTracingObj
            ) {
                val pack = activity.mTotalList!![activity.nextSelPos] as LActTracingObj
                val bgView = activity.findViewById<ImageView>(ViewIds.bg)
                // The pack's bgColor is passed to returnValidColor with learn_default_bg as the
                // fallback argument.
                bgView?.setBackgroundColor(
                    RegexValidator.INSTANCE.returnValidColor(
                        pack.bgColor, ContextCompat.getColor(
                            activity, R.color.learn_default_bg
                        )
                    )
                )
            } else if (activity.nextSelPos in activity.mTotalList!!.indices) {
                // Any other in-range item is coloured by PackUtil; an out-of-range nextSelPos
                // leaves the background unchanged.
                val obj = activity.mTotalList!![activity.nextSelPos]
                val bgView = activity.findViewById<ImageView>(ViewIds.bg)
                bgView?.setBackgroundColor(PackUtil.getActivityBgColor(activity, obj))
            }

        }

    }
}

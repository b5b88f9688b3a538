/*
 * Runs as the listener for the zoom animation of the big image in LearnChildDemoActivity and reads
 * and writes that activity's shared state. When the animation starts it sets isZoomAnimating,
 * hides the demo fragment's view, shows the expanded image and removes the click listeners from
 * the invisible view and the back, prev and next buttons, so taps during the zoom do nothing. When
 * it ends it hands the constructor's object to NavigationManager, choosing the call by the
 * object's type.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj
import app.layout.NavigationManager
import app.resources.ViewIds

class AnimationListener(private val obj: Any?, private val activity: LearnChildDemoActivity) :
    Animator.AnimatorListener 
{

    // On Zoom of Big Image Animation Listener

    override fun onAnimationStart(animation: Animator) 
    {
        activity.isZoomAnimating = true
        ViewVisibilityUtils.showInvisibleView(activity.mDemoFragment?.view, false)
        ViewVisibilityUtils.showHideView(activity.findViewById<GlideImageView>(ViewIds.expanded_image), true)
        activity.findViewById<View>(ViewIds.invisibleView)?.setOnClickListener(null)

        activity.findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener(null)
        activity.findViewById<ImageView>(ViewIds.prev)?.setOnClickListener(null)
        activity.findViewById<ImageView>(ViewIds.next)?.setOnClickListener(null)
    }

    override fun onAnimationEnd(animation: Animator) {
        // An object of any other type, or null, reaches neither branch, so the end of the
        // animation then does nothing.
        when (obj) {
            is LActCBObj -> {
                NavigationManager.getInstance().setLearnCbActivity(
                    activity,
                    activity.mPackObj?.getType(),
                    obj,
                    activity.freeDrawColorBg[activity.freeDrawClickPos]
                )
            }

            is LActFreeDrawObj -> {
                // An id equal to "NEW" passes 903, and any other id passes 902. In both branches
                // freeDrawClickPos must be a valid index into freeDrawColorBg.
                NavigationManager.getInstance().setLearnFreeDrawActivity(
                    activity, obj,
                    if (obj.id == "NEW")
                        903 else 902,
                    (activity.freeDrawColorBg[activity.freeDrawClickPos])
                )
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) 
    {
        // nothing to do
    }

    override fun onAnimationRepeat(animation: Animator) 
    {
        // nothing to do
    }
}

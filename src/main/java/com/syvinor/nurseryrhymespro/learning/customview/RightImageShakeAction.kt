package com.syvinor.nurseryrhymespro.learning.customview

import android.widget.ImageView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.util.AnimationHelper

/**
 * For "a", true unless [ImageView] is the right image.
 * For "z" on the drag view, redraws the right image's first frame, tilts it
 * to -4 degrees and then shakes it, returning false.
 * Otherwise true.
 */
internal class RightImageShakeAction(
    private val tracingActionView: TracingActionView,
) : (ImageView, LActTracingObj) -> Boolean {

    /**
     * Checks run in order. "z" on any view other than the drag view returns true.
     */
    override fun invoke(image: ImageView, actObj: LActTracingObj): Boolean {
        return when {
            actObj.getTracingObject() == "a" -> image.id != R.id.right_img
            actObj.getTracingObject() == "z" && image.id == R.id.drag_view -> {
                // The animation runs asynchronously, so false is returned before the rotation or
                // shake finishes.
                tracingActionView.findViewById<LFAImageView>(R.id.right_img).getLoopAnimController().drawInitialFrame()
                tracingActionView.findViewById<LFAImageView>(R.id.right_img)
                        .animate().rotation(-4f).setDuration(500)
                        .withEndAction {
                            // The shake starts only after the 500 ms rotation ends.
                            AnimationHelper.shakeAnimation(
                                    tracingActionView.findViewById<LFAImageView>(R.id.right_img),
                                    800, 3f, -1, 2
                            )
                        }.start()
                false
            }

            else -> true
        }
    }
}

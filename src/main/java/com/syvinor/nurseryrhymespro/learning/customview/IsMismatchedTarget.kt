package com.syvinor.nurseryrhymespro.learning.customview

import android.widget.ImageView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj

/**
 * IsMismatchedTarget: whether [ImageView] is not the target view for the
 * tracing object ("rectangle", "S", "Z" and "l" use the right image,
 * "h" uses the drag view, "a" never mismatches).
 */
internal object IsMismatchedTarget : (ImageView, LActTracingObj) -> Boolean {
    /**
     * Matching is case-sensitive. Unlisted objects return true for every view, so only the listed
     * ones can ever match a view.
     */
    override fun invoke(image: ImageView, actObj: LActTracingObj): Boolean =
        when (actObj.getTracingObject()) {
            "rectangle",
            "S",
            "Z",
            "l" -> image.getId() != R.id.right_img

            "a" -> false

            "h" -> image.getId() != R.id.drag_view

            else -> true
        }
}

package com.syvinor.nurseryrhymespro.learning.customview

import android.widget.ImageView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj

/**
 * False only when the tracing object is "rectangle", "S", "a" or "l"
 * and [ImageView] is the right image.
 */
internal object IsNotRectangleTarget : (ImageView, LActTracingObj) -> Boolean {
    /**
     * && binds tighter than ||, so this reads (object is none of the four) || (view is not the
     * right image).
     */
    override fun invoke(image: ImageView, actObj: LActTracingObj): Boolean =
            actObj.getTracingObject() != "rectangle" &&
            actObj.getTracingObject() != "S" &&
            actObj.getTracingObject() != "a" &&
            actObj.getTracingObject() != "l" ||
            image.getId() != R.id.right_img
}

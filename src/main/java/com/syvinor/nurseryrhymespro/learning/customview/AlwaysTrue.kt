package com.syvinor.nurseryrhymespro.learning.customview

import android.widget.ImageView
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj

/** Returns true for every view and tracing object. */
internal object AlwaysTrue : (ImageView, LActTracingObj) -> Boolean {
    /**
     * Ignores both arguments, so it fits where a predicate of this shape is required.
     */
    override fun invoke(image: ImageView, obj: LActTracingObj): Boolean = true
}

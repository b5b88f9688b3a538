package com.syvinor.nurseryrhymespro.learning.customview

import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj

/**
 * IsSpecialTracingObj: true when the tracing object is "O", "S" or "Z".
 */
internal object IsSpecialTracingObj : (LActTracingObj) -> Boolean {
    /**
     * Matching is case-sensitive, so lowercase "o", "s" and "z" return false.
     */
    override fun invoke(actObj: LActTracingObj): Boolean =
        actObj.getTracingObject() == "O" ||
        actObj.getTracingObject() == "S" ||
        actObj.getTracingObject() == "Z"
}

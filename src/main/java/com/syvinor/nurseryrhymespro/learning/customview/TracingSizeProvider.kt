/*
 * Maps the tracing object's letter to a fixed pair of ints. For "z" and "X" it also checks whether
 * the image is the right image, and any letter not listed falls back to 50 and 50.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.widget.ImageView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj

/**
 * Size pair for the tracing object shown in [ImageView]; some letters
 * use a different size on the right image.
 */
internal object TracingSizeProvider : (ImageView, LActTracingObj) -> Pair<Int, Int> {
    override fun invoke(image: ImageView, actObj: LActTracingObj): Pair<Int, Int> =
        when (actObj.getTracingObject()) {
            "J",
            "j" -> Pair(50, 80)

            "z" -> {
                // For example, "z" gives 60 and 80 on the right image and 50 and 50 on any other
                // view.
                if (image.id == R.id.right_img) Pair(60, 80)
                else Pair(50, 50)
            }

            "S" ->
                if (image.id == R.id.right_img) Pair(100, 100) else Pair(100, 100)

            "Z" -> Pair(50, 30)

            "W" -> Pair(50, 100)

            "Q",
            "E" -> Pair(50, 60)

            "X" ->
                if (image.id == R.id.right_img) Pair(100, 50) else Pair(70, 80)

            else -> Pair(50, 50)
        }

}

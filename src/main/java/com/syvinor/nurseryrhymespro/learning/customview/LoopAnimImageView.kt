/*
 * A lighter image view that only loops one frame animation taken from an asset folder. `init`
 * loads the frames and immediately draws the first one and starts playback, so no separate start
 * call is needed. `destroy` stops the controller and clears the images.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.util.AttributeSet
import com.syvinor.nurseryrhymespro.learning.util.FrameAnimationController
import java.io.File

/**
 * Simplified LFAImageView that only plays a looping frame animation from assets
 */
class LoopAnimImageView : androidx.appcompat.widget.AppCompatImageView {

    val loopAnimController = FrameAnimationController()

    private var loopInterval = 50

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    fun destroy() {
        loopAnimController.destroy()
        this.background = null
        this.setImageBitmap(null)
    }

    /**
     * `mode` is only passed to the controller, and `action` is unused; frames always come from
     * assets. With a null context no frames are added, but the initial draw and start still run.
     */
    fun init(mode: Int,
             context: Context? = null, loop: String = "", action: String = "") {
        loopAnimController.init(this, mode)
        loopAnimController.isLooping = true
        (context?.assets?.list(loop))?.sortedWith(FrameNameComparator())?.forEach {
            if (it.endsWith("png")) {
                loopAnimController.addFrame(
                    loop + File.separator + it, loopInterval
                )
            }
        }
        loopAnimController.drawInitialFrame()
        loopAnimController.start()
    }



    /**
     * Lexicographic order, so frame names need equal-width numbering to play in numeric order.
     */
    class FrameNameComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            return compareValues(first, second)
        }
    }

}

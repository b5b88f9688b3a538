package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import common.BitmapLoader
import com.syvinor.nurseryrhymespro.games.Utility.DampedOscillationInterpolator
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

/**
 * Counts a number out with objects: addRows shows count copies of one image in rows of at most
 * five, popping in one after the other; once the last one is in, the listener is told.
 */
class NumbersLayout : LinearLayout {

    interface AnimationEndListener {
        fun onAnimationEnd()
    }

    private var listener: AnimationEndListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    fun setListener(listener: AnimationEndListener?) {
        this.listener = listener
    }

    fun addRows(imagePath: String, count: Int, context: Context) {
        removeAllViews()
        val rows = (count + PER_ROW - 1) / PER_ROW
        val perRow = minOf(count, PER_ROW)
        val width = layoutParams?.width?.takeIf { it > 0 } ?: DeviceConfig.Width
        val height = layoutParams?.height?.takeIf { it > 0 } ?: (DeviceConfig.Height / 2)
        // Each object takes 90% of its cell, e.g. 5 in a 1920 x 540 row: 345 x 486 cells, 310 px objects.
        val size = (minOf(width / perRow, height / rows) * 0.9f).toInt()
        val bitmap = BitmapLoader.decodeFile(imagePath, size, size)
        var row: LinearLayout? = null
        for (i in 0 until count) {
            if (i % PER_ROW == 0) {
                row = LinearLayout(context).apply { gravity = Gravity.CENTER }
                addView(row, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            }
            val image = ImageView(context)
            image.setImageBitmap(bitmap)
            image.scaleX = 0f
            image.scaleY = 0f
            row?.addView(image, LayoutParams(size, size))
            image.animate().scaleX(1f).scaleY(1f).setStartDelay(i * POP_DELAY).setDuration(POP_DELAY)
                .setInterpolator(DampedOscillationInterpolator(0.2, 5.0))
                .withEndAction {
                    if (i == count - 1) postDelayed({ listener?.onAnimationEnd() }, POP_DELAY)
                }.start()
        }
    }

    companion object {
        private const val PER_ROW = 5
        private const val POP_DELAY = 500L
    }
}

/*
 * Text view that paints a filled circle with a ring border behind its text. The setters parse
 * color strings into ints. draw reads the current colors and stroke width on each pass. It paints
 * an outer circle in the stroke color, then an inner circle inset by strokeWidth in the fill
 * color, and then lets the parent draw the text on top. setCircleSelected swaps both colors in one
 * call.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.syvinor.nurseryrhymespro.customview.CustomTextView

class CircleTextView : CustomTextView {
    var circleColor = 0
    var strokeColor: Int = 0
    /**
     * Pixel inset between the outer and inner circle. Only the context-only constructor sets it to
     * 1, so after the attrs constructor it stays 0 until setStrokeWidth is called.
     */
    private var strokeWidth = 0f

    var label: String = ""
    var isTouchable: Boolean = true
    var isOval: Boolean = false

    constructor(context: Context?) : super(context!!) {
        strokeWidth = 1.0f
        setStrokeColor("#ffffff")
        setSolidColor("#000000") // black
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    fun setSolidColor(color: String) {
        this.circleColor = Color.parseColor(color)
    }

    fun setStrokeColor(color: String) {
        this.strokeColor = Color.parseColor(color)
    }

    fun setStrokeWidth(dp: Int) {
        val scale = context.resources.displayMetrics.density
        // Converts dp to pixels using screen density, so 2 dp at density 2.0 gives a 4 px ring.
        strokeWidth = dp * scale
    }

    fun setCircleSelected(color: String = "#00ff00", strokeColor: String = "#ffffff") {
        setSolidColor(color)
        setStrokeColor(strokeColor)
    }

    override fun draw(canvas: Canvas) {
        val circlePaint = Paint()
        circlePaint.setColor(circleColor)
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG)

        val circleStrokePaint = Paint()
        circleStrokePaint.setColor(strokeColor)
        circleStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG)

        // Square the view to the larger of its sides
        val radius = if (height > width) height else width
        setHeight(radius)
        setWidth(radius)

        val half = radius / 2f
        canvas.drawCircle(half, half, half, circleStrokePaint)
        canvas.drawCircle(half, half, half - strokeWidth, circlePaint)

        super.draw(canvas)
    }


    fun isTouchEnable(bool: Boolean) {
        this.isTouchable = bool
    }


    fun setDimension(width: Int, height: Int) {
        setWidth(width)
        setHeight(height)
    }


    fun setOvalTextView(bool: Boolean) {
        this.isOval = bool
    }
}

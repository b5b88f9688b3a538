package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj

/**
 * The label of a taught object or shape: white text with a dark outline, in the letter case of
 * the activity (typeMethod); setFillColor paints the part that is the traced character in its
 * tracing colour, for example the "a" of "apple".
 */
class OutLineTxtView : CustomTextView {

    private var highlightColor = 0
    private var highlightStart = -1
    private var highlightLength = 0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        gravity = Gravity.CENTER
        maxLines = 1
        setTextColor(Color.WHITE)
    }

    fun setWidthHeight(width: Int, height: Int) {
        val params = layoutParams ?: return
        params.width = width
        params.height = height
        layoutParams = params
    }

    /**
     * Uppercase activities show their labels in capitals; the others as given.
     */
    fun typeMethod(obj: LActTracingObj) {
        isAllCaps = obj.tracingType == "UPPERCASE"
    }

    /**
     * From startIndex on, the length of tracingObject is drawn in color, in this text and in the
     * texts set later; a negative startIndex paints nothing.
     */
    fun setFillColor(color: Int, startIndex: Int, tracingObject: String) {
        highlightColor = color
        highlightStart = startIndex
        highlightLength = tracingObject.length
        text = text?.toString()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val end = highlightStart + highlightLength
        if (text != null && highlightLength > 0 && highlightStart >= 0 && end <= text.length) {
            val spannable = SpannableString(text)
            spannable.setSpan(ForegroundColorSpan(highlightColor), highlightStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            super.setText(spannable, BufferType.SPANNABLE)
        } else {
            super.setText(text, type)
        }
    }

    /**
     * The outline is the text drawn once more beneath, as a wide dark stroke.
     */
    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (textLayout != null) {
            val fillColor = paint.color
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeWidth = textSize * 0.12f
            paint.color = OUTLINE_COLOR
            val space = height - extendedPaddingTop - extendedPaddingBottom - textLayout.height
            canvas.save()
            canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop + (if (space > 0) space / 2f else 0f))
            textLayout.draw(canvas)
            canvas.restore()
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 0f
            paint.color = fillColor
        }
        super.onDraw(canvas)
    }

    companion object {
        private const val OUTLINE_COLOR = 0xFF333333.toInt()
    }
}

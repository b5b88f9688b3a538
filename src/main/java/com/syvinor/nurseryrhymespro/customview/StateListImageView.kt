/*
 * Turns three drawable resource ids into a StateListDrawable for the pressed, disabled and
 * any-other states. The XML constructor reads the ids from attributes and builds the drawable at
 * once. The code constructor leaves the ids at 0, and the setters only store ids, so refresh must
 * be called afterwards to show them.
 */
package com.syvinor.nurseryrhymespro.customview

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet

import androidx.appcompat.widget.AppCompatImageView

import com.syvinor.nurseryrhymespro.R
import app.ui.ResourceManager

class StateListImageView : AppCompatImageView {

    private var drawableDisabledResId: Int = 0
    private var drawableNormalResId: Int = 0
    private var drawablePressedResId: Int = 0

    constructor(context: Context) : super(context) {
        initAAttr()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAAttr(attrs)
        refresh()
    }

    /**
     * Reads indexes 1, 2 and 0 of the StateListImageView styleable and keeps the current id (0)
     * when an attribute is absent. recycle must come after the last read.
     */
    private fun initAAttr(attrs: AttributeSet? = null) {
        if (attrs == null) return
        var typedArry =
            context.obtainStyledAttributes(attrs, R.styleable.StateListImageView, 0, 0)
        typedArry?.run {
            drawableNormalResId = getResourceId(
                1,
                drawableNormalResId
            )
            drawablePressedResId = getResourceId(
                2,
                drawablePressedResId
            )
            drawableDisabledResId = getResourceId(
                0,
                drawableDisabledResId
            )
            recycle()
        }
    }

    /**
     * A StateListDrawable uses its first matching entry, so the WILD_CARD normal entry is added
     * last, and a view that is both pressed and disabled shows the pressed image. Any id whose
     * drawable lookup returns null is skipped.
     */
    fun refresh() {
        val stateList = StateListDrawable()
        val resourceManager = ResourceManager.helper
        resourceManager.getDrawable(context, drawablePressedResId)?.let {
            stateList.addState(intArrayOf(android.R.attr.state_pressed), it)
        }
        resourceManager.getDrawable(context, drawableDisabledResId)?.let {
            stateList.addState(intArrayOf(-android.R.attr.state_enabled), it)
        }
        resourceManager.getDrawable(context, drawableNormalResId)?.let {
            stateList.addState(
                StateSet.WILD_CARD,
                it
            )
        }
        setImageDrawable(stateList)
    }

    fun setPressedDrawable(resId: Int) {
        drawablePressedResId = resId
    }

    fun setNormalDrawable(resId: Int) {
        drawableNormalResId = resId
    }

    fun setDisabledDrawable(resId: Int) {
        drawableDisabledResId = resId
    }
}

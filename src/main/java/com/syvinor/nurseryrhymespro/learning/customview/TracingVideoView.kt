package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The video of a tracing object's action: it fills exactly the size its layout gives it (the
 * caller sizes it to the video's 16:9) instead of letterboxing like a plain VideoView.
 */
class TracingVideoView : VideoView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        )
    }
}

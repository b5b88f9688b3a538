/*
 * Inflates the learning_header_view layout into a bar with a back button and a title, and passes
 * back-button clicks to the listener last given to init, which destroy clears. The bar, button and
 * title are sized through LayoutHelper only in init.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import app.layout.LayoutHelper
import app.resources.ViewIds

class LearningHeaderView : RelativeLayout {

    private var listener: BackButtonListener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.learning_header_view, this)
        // The listener is read when the click happens, so clicks before init or after destroy do
        // nothing.
        findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener( View.OnClickListener {
            listener?.onBackButtonClicked()
        })
    }

    fun destroy() {
        listener = null
    }

    fun init(listener: BackButtonListener?, ifEnableTextShadow: Boolean = false) {
        this.listener = listener
        LayoutHelper.initParams(this, 0, LayoutHelper.iconSize())
        LayoutHelper.backBtnParams(findViewById(ViewIds.back_btn))
        val textSize = LayoutHelper.headerTxtSize()
        // The size is already in pixels, so it is applied with COMPLEX_UNIT_PX.
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        if (ifEnableTextShadow) {
            // The shadow scales with text size: 40 px gives radius 0.8 and a downward offset of 3.
            findViewById<CustomTextView>(ViewIds.title)?.setShadowLayer(
                0.02F * textSize,
                0.0F,
                0.075F * textSize,
                ContextCompat.getColor(context, R.color.title_shadow_color)
            )
        }
    }

    fun setTitle(title: String?) {
        // A null title clears the text.
        findViewById<CustomTextView>(ViewIds.title)?.text = title ?: ""
    }

    interface BackButtonListener {

        fun onBackButtonClicked()

    }

}

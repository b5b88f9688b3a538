/*
 * Builds one settings row whose icon, title, description and default label are sized from the
 * screen height and filled from a PrefObj. Each constructor computes the row height once and
 * inflates view_setting_item into this layout. It then scales the text sizes, title colour, row
 * container and square icon and indicator from that one number. refreshObj copies the object's
 * fields into the inflated views and holds the object until destroy drops it. Both constructors
 * repeat the same steps, so any change to sizing must be made in both.
 */
package com.syvinor.nurseryrhymespro.settings.view

import app.resources.ViewIds
import app.layout.LayoutHelper
import app.ui.ResourceManager
import common.ShapeDrawableFactory
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.settings.obj.PrefObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class SettingsDefaultView : LinearLayout {
    /**
     * Row height in pixels, declared as a val, so each constructor must assign it.
     */
    private val itemHeight: Int

    private var mPrefObj: PrefObj? = null

    constructor(context: Context) : super(context) {
        // Row height is a fraction of the screen height, larger when the device ratio is 1.5 or more
        val height = if (DeviceConfig.DeviceRatio < 1.5) (DeviceConfig.Height * 0.08f).toInt() else (DeviceConfig.Height * 0.12f).toInt()

        itemHeight = height
        // Inflation must come before the lookups below: findViewById returns null until the
        // children exist, and the ?. calls would then skip every setting.
        inflate(context, R.layout.view_setting_item, this)

        // Text sizes are raw pixels set as fractions of the row height. With a 1920 px screen and
        // a ratio under 1.5, height is 153, giving a title of 48.96 px, a description of 38.25 px
        // and a default label of 45.9 px.
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.32f
        )
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.25f
        )
        findViewById<CustomTextView>(ViewIds.defLabel)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.30f
        )

        val helper = ResourceManager.helper

        // The title colour comes from ShapeDrawableFactory.colors, given app_color_5, app_color_43
        // and 0.
        findViewById<TextView>(ViewIds.title)?.setTextColor(
            ShapeDrawableFactory.colors(
                helper.getColor(context, R.color.app_color_5),
                helper.getColor(context, R.color.app_color_43), 0
            )
        )

        
        // Paddings are truncated to whole pixels. For height 153, the icon padding is 30 and the
        // indicator padding is 56, leaving 41 px of the 153 px indicator for its image.
        val padding = (height * 0.2f).toInt()
        val indicatorPadding = (height * 0.37f).toInt()

        LayoutHelper.initParams(findViewById<RelativeLayout>(ViewIds.activity_row), 0, height)

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.resId), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.resId), padding, padding, padding, padding)

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.indicator), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.indicator), indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val height = if (DeviceConfig.DeviceRatio < 1.5) (DeviceConfig.Height * 0.08f).toInt() else (DeviceConfig.Height * 0.12f).toInt()

        itemHeight = height
        inflate(context, R.layout.view_setting_item, this)

        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.32f
        )
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.25f
        )
        findViewById<CustomTextView>(ViewIds.defLabel)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.30f
        )

        val helper = ResourceManager.helper

        findViewById<TextView>(ViewIds.title)?.setTextColor(
            ShapeDrawableFactory.colors(
                helper.getColor(context, R.color.app_color_5),
                helper.getColor(context, R.color.app_color_43), 0
            )
        )

        val padding = (height * 0.2f).toInt()
        val indicatorPadding = (height * 0.37f).toInt()

        LayoutHelper.initParams(findViewById<RelativeLayout>(ViewIds.activity_row), 0, height)

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.resId), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.resId), padding, padding, padding, padding)

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.indicator), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.indicator), indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding)
    }
    
    fun destroy() {
        mPrefObj = null
    }

    fun refreshObj(obj: PrefObj?) {
        // The object is stored even when null, so a null call clears the held reference the same
        // way destroy does.
        mPrefObj = obj

        // Kotlin cannot smart-cast a mutable property, hence the explicit cast after the null
        // check. With a null object, the icon keeps its previous image.
        if (null != mPrefObj) {
            val layoutId = (mPrefObj as PrefObj).resId
            findViewById<ImageView>(ViewIds.resId).setImageResource(layoutId)
        }

        // A null object or a null field sets these texts to null, which a TextView shows as empty.
        findViewById<TextView>(ViewIds.title)?.text = mPrefObj?.title
        findViewById<TextView>(ViewIds.defLabel)?.text = mPrefObj?.defLabel

        // Description text is replaced only when it is non-null. A null description leaves the old
        // text in place, but the next line hides the view.
        if (mPrefObj?.desc != null) findViewById<TextView>(ViewIds.desc)?.text = mPrefObj?.desc

        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.desc), mPrefObj?.desc != null)
    }
}

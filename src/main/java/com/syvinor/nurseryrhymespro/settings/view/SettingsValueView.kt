/*
 * Builds a settings row for a ValueObj that shows an icon, a title and a padded description,
 * inflated from view_setting_value_item. Each constructor derives one row height from the screen
 * size and uses it for the text sizes, the square icon and the description padding. It also
 * colours the title from two app colours. refreshObj then copies the object's icon, title and
 * description into the views. The row holds the object until destroy or a null refreshObj clears
 * it, and unlike the other rows it has no indicator or default label.
 */
package com.syvinor.nurseryrhymespro.settings.view

import app.layout.LayoutHelper
import app.resources.ViewIds
import app.ui.ResourceManager
import common.ShapeDrawableFactory
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.settings.obj.ValueObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class SettingsValueView : LinearLayout {
    /**
     * Row height in pixels, assigned by each constructor as a val requires.
     */
    private val itemHeight: Int

    private var mValueObj: ValueObj? = null

    constructor(context: Context) : super(context) {
        // Row height is a fraction of the screen height, larger when the device ratio is 1.5 or more
        val height = if (DeviceConfig.DeviceRatio < 1.5) (DeviceConfig.Height * 0.08f).toInt() else (DeviceConfig.Height * 0.12f).toInt()

        // This layout, not view_setting_item, is inflated here, so the ids looked up below must
        // exist in it or the ?. calls skip them.
        itemHeight = height
        inflate(context, R.layout.view_setting_value_item, this)

        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.32f
        )
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.25f
        )

        val helper = ResourceManager.helper

        findViewById<TextView>(ViewIds.title)?.setTextColor(
            ShapeDrawableFactory.colors(
                helper.getColor(context, R.color.app_color_5),
                helper.getColor(context, R.color.app_color_43), 0
            )
        )

        val padding = (height * 0.2f).toInt()
        // This padding goes on every side of the description. For height 153 it is 56 px, against
        // 30 px around the icon.
        val indicatorPadding = (height * 0.37f).toInt()

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.resId), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.resId), padding, padding, padding, padding)

        LayoutHelper.padding(findViewById<CustomTextView>(ViewIds.desc), indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val height = if (DeviceConfig.DeviceRatio < 1.5) (DeviceConfig.Height * 0.08f).toInt() else (DeviceConfig.Height * 0.12f).toInt()

        itemHeight = height
        inflate(context, R.layout.view_setting_value_item, this)

        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.32f
        )
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            height * 0.25f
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

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.resId), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.resId), padding, padding, padding, padding)

        LayoutHelper.padding(findViewById<CustomTextView>(ViewIds.desc), indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding)
    }

    fun destroy() {
        mValueObj = null
    }

    fun refreshObj(obj: ValueObj?) {
        mValueObj = obj

        if (null != mValueObj) {
            // An explicit cast is needed because a mutable property cannot be smart-cast. A null
            // object leaves the previous icon in place.
            val layoutId = (mValueObj as ValueObj).resId
            findViewById<ImageView>(ViewIds.resId).setImageResource(layoutId)
        }

        // A null object sets the title to null, which is shown as empty.
        findViewById<TextView>(ViewIds.title)?.text = mValueObj?.title

        // Only a non-null description replaces the text. When it is null, the old text stays, but
        // showHideView is passed false.
        if (mValueObj?.desc != null) findViewById<TextView>(ViewIds.desc)?.text = mValueObj?.desc

        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.desc), mValueObj?.desc != null)
    }
}

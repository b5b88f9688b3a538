/*
 * Builds a settings row with an on/off indicator bound to a SwitchPrefObj and a boolean
 * preference. The constructors size the text, icon and indicator from the screen height over
 * view_setting_item. refreshObj loads the object, fills the texts and shows the indicator for its
 * defValue without saving anything. Each toggle call flips the in-memory state, writes it back
 * into the object and stores it through PreferenceData under the object's prefKey. refreshObj
 * should therefore run first, or the state starts from false.
 */
package com.syvinor.nurseryrhymespro.settings.view

import app.layout.LayoutHelper
import app.resources.ViewIds
import logging.Logger
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.settings.obj.SwitchPrefObj
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class SettingsSwitchView : LinearLayout {
    private val itemHeight: Int

    /**
     * Current switch state, set from defValue in refreshObj and flipped by toggle.
     */
    private var mIsChecked = false
    private var mPrefObj: SwitchPrefObj? = null

    constructor(context: Context) : super(context) {
        // Row height is a fraction of the screen height, larger when the device ratio is 1.5 or more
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

        val padding = (height * 0.2f).toInt()
        // The indicator padding is smaller than in the other rows. For height 153 it is 22,
        // leaving 109 px for the on/off image.
        val indicatorPadding = (height * 0.15f).toInt()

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

        val padding = (height * 0.2f).toInt()
        val indicatorPadding = (height * 0.15f).toInt()

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.resId), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.resId), padding, padding, padding, padding)

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.indicator), height, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.indicator), indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding)
    }
    
    // Updates the indicator image and, if asked, stores the state under the preference key
    private fun toggle(isChecked: Boolean, writeToPref: Boolean = false) {
        findViewById<ImageView>(ViewIds.indicator)?.setImageResource(if (isChecked) R.drawable.on else R.drawable.off)
        // Nothing is stored when the object or its prefKey is null, so after destroy the image
        // still changes but the preference does not.
        if (writeToPref && mPrefObj?.prefKey != null) PreferenceData.getInstance().setBooleanData(mPrefObj?.prefKey, isChecked)
    }

    fun toggle(): Boolean {
        // The state flips before both writes, so the object, the image and the preference all
        // receive the new value. Starting from false, the result is true and R.drawable.on is
        // shown.
        mIsChecked = !mIsChecked

        mPrefObj?.defValue = mIsChecked
        toggle(mIsChecked, true)

        return mIsChecked
    }
    
    fun destroy() {
        mPrefObj = null
    }

    fun refreshObj(obj: SwitchPrefObj?) {
        mPrefObj = obj

        findViewById<TextView>(ViewIds.title)?.text = mPrefObj?.title

        // Unlike the other rows, the description text is set even when it is null; in that case
        // its view is then hidden.
        findViewById<TextView>(ViewIds.desc)?.text = mPrefObj?.desc
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.desc), mPrefObj?.desc != null)

        mPrefObj?.let {
            val layoutId = (mPrefObj as SwitchPrefObj).resId
            findViewById<ImageView>(ViewIds.resId).setImageResource(layoutId)
        }

        // A null object, or a defValue other than true, gives false.
        mIsChecked = mPrefObj?.defValue == true
        Logger.log(
            "SettingsSwitchView",
            "refreshObj:: mIsChecked -> $mIsChecked"
        )
        // writeToPref is false, so showing a freshly loaded state never writes it back to
        // preferences.
        toggle(mIsChecked, false)
    }
}

/*
 * A header variant built on BlurLayout that inflates blur_view into itself and places the back
 * icon and the right icons on background panels. setLeftIconVisibility computes blurHeight from
 * the screen height, and setRightIconVisibility reuses it for the right panel's height. That makes
 * the order matter: if the right setter runs first, that panel gets a height of 0. Logo sizing
 * follows the same aspect-ratio approach as the plain header but with different width shares, and
 * there is no title handling. Clicks go to the HeaderCallback stored in callback, which is read
 * only at click time.
 */
package com.syvinor.nurseryrhymespro.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import logging.Logger
import app.resources.ViewIds
import app.ui.ResourceManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.blurview.BlurLayout
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class CommonHeaderBlur : BlurLayout {
    val mTag = "CommonHeader"

    var callback: HeaderCallback? = null
    var mLogoHeight = 0
    val logoHeight:Int
    get() = mLogoHeight

    /**
     * The panel height is set only by setLeftIconVisibility and is shared with the right-side
     * panel.
     */
    var blurHeight = 0


    interface HeaderCallback {
        fun onLeftStartIconClicked()
        fun onRightStartIconClicked()
        fun onRightEndIconClicked()
    }

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initialize(context)
    }

    fun initialize(context: Context) {
        View.inflate(context, R.layout.blur_view, this)
    }

    fun setCallbackListener(callback: HeaderCallback) {
        this.callback = callback
    }


    /**
     * Returns without changes for resource 0, which also leaves blurHeight unset.
     */
    fun setLeftIconVisibility(rightIconRes: Int) {
        if (rightIconRes == 0) return
        val iconSize = LayoutHelper.iconSize()
        val ratio = if (DeviceConfig.DeviceRatio < 1.5) 1.6f else if (ActiveUserType.getLocaleLanguage().equals("ta")) 1.1f else 1.25f

        // The panel width is 15.5% of the screen width on a tablet and 15% on a phone, giving 162
        // for a phone width of 1080. blurHeight is 9% or 12% of the screen height, so 288 for a
        // phone height of 2400.
        val rightIconResSize = if (DisplayHelper.isTablet()) {
            (DeviceConfig.Width * 0.155).toInt()
        } else {
            (DeviceConfig.Width * 0.15).toInt()
        }
        blurHeight = if (DisplayHelper.isTablet()) (DeviceConfig.Height * 0.09).toInt() else (DeviceConfig.Height * 0.12).toInt()

        // This negative value is -7.5% of the width on a tablet or -5% on a phone, which is -54
        // for a 1080 phone. The vertical values passed with it are 12% of iconSize.
        var backgroundImageWidth = if (DisplayHelper.isTablet()) -(DeviceConfig.Width * 0.075).toInt() else -(DeviceConfig.Width * 0.05).toInt()
        LayoutHelper.initParams(
            findViewById<RelativeLayout>(ViewIds.id_left_background), rightIconResSize, blurHeight,
            backgroundImageWidth, (iconSize * 0.12).toInt(), 0, (iconSize * 0.12).toInt()
        )


        // The icon padding is 5% of iconSize on a tablet and 8% on a phone, and the icon itself is
        // 95% of iconSize.
        val iconPadding = if (DisplayHelper.isTablet()) {
            (iconSize * 0.05).toInt()
        } else {
            (iconSize * 0.08).toInt()
        }
        LayoutHelper.initParams(
            findViewById<ImageView>(ViewIds.id_ch_back),
            0,
            (iconSize * 0.95).toInt(),
            iconPadding, iconPadding
        )

        findViewById<ImageView>(ViewIds.id_ch_back)
            .setImageDrawable(ResourceManager.helper.getDrawable(context, rightIconRes))
        findViewById<ImageView>(ViewIds.id_ch_back).setOnClickListener {
            if (callback != null) {
                callback!!.onLeftStartIconClicked()
            }
        }
        findViewById<RelativeLayout>(ViewIds.id_left_background).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.id_ch_back).visibility = View.VISIBLE
    }

    /**
     * The width share is 0.47 by default, 0.50 below a 1.5 ratio and 0.575 above 2.0. The height
     * follows the drawable's aspect ratio and is stored in mLogoHeight. Only the logo's visibility
     * changes.
     */
    fun setLogoVisibility(isVisible: Boolean) {
        val logoResId = R.drawable.logo_new
        val drawable = ContextCompat.getDrawable(context, logoResId)
        Logger.print("dfeviratio",DeviceConfig.DeviceRatio.toString())
        var reqwidth = (DeviceConfig.Width * 0.47f).toInt()
        if(DeviceConfig.DeviceRatio < 1.5 ) reqwidth = (DeviceConfig.Width * 0.50f).toInt()
        if(DeviceConfig.DeviceRatio > 2.0 ) reqwidth = (DeviceConfig.Width * 0.575f).toInt()
        val aspectRatio = drawable!!.intrinsicHeight.toFloat() / drawable.intrinsicWidth.toFloat()
        mLogoHeight = (reqwidth * aspectRatio).toInt()
        val height = mLogoHeight
        val ivTest: ImageView = findViewById<ImageView>(R.id.testIv)
        ivTest.layoutParams.width = reqwidth
        ivTest.layoutParams.height = height
        LayoutHelper.setLinearLayoutParams(
            findViewById<ImageView>(ViewIds.id_ch_logo),
            reqwidth, height
        )
        ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.id_ch_logo), isVisible)
        Logger.log(mTag, "CommonHeader $reqwidth, $height")
    }

    /**
     * The right panel is 20% of the screen width wide, 216 for 1080, and blurHeight tall. Its
     * vertical values are 12.5% of iconSize, and its negative right margin is 6% of the width on a
     * tablet or 3% on a phone.
     */
    fun setRightIconVisibility(rightIconRes: Int, rightIconRes2: Int) {
        //If no icon, don't show
        if (rightIconRes == 0) return

        val iconSize = LayoutHelper.iconSize()

        //ratio to set right layout width
        val ratio = if (DeviceConfig.DeviceRatio < 1.5) 1.6f else if (ActiveUserType.getLocaleLanguage().equals("ta")) 1.78f else 1.78f
        val rightLayoutWidth = (iconSize * ratio).toInt()

        val backgroundImageWidth =
            (DeviceConfig.Width * 0.2).toInt()
        // These calls only log values and have no effect on layout.
        Logger.log("id_right_background", "width:${(DeviceConfig.Width * 0.03).toInt()}")
        Logger.log("id_right_background", "width:${DeviceConfig.Width}")

        //Negative right margin of the background
        val backgroundMarginRight: Int
        if (DisplayHelper.isTablet()) {
            backgroundMarginRight =
                -(DeviceConfig.Width * 0.06).toInt()
        } else {
            backgroundMarginRight =
                -(DeviceConfig.Width * 0.03).toInt()
        }
        LayoutHelper.initParams(
            findViewById<LinearLayout>(ViewIds.id_right_background), backgroundImageWidth, blurHeight,
            0, (iconSize * 0.125).toInt(), backgroundMarginRight, (iconSize * 0.125).toInt()
        )


        //For right end item
        LayoutHelper.setRelativeLayoutParams(
            findViewById<LinearLayout>(ViewIds.id_ch_right),
            rightLayoutWidth, 0
        )
        //Image height is taken as a share of the icon size
        var imgHeight = if (DisplayHelper.isTablet()) (iconSize * 0.5).toInt() else (iconSize * 0.7).toInt()
        // The image height is 50% of iconSize on a tablet and 70% on a phone, with 30% trailing
        // values, so an icon size of 100 on a phone gives 70 and 30.
        LayoutHelper.setLinearLayoutParams(
            findViewById<ImageView>(ViewIds.id_ch_right_end),
            0, imgHeight,
            0, (iconSize * 0.3).toInt(),
            0, (iconSize * 0.3).toInt()
        )
        findViewById<ImageView>(ViewIds.id_ch_right_end).setImageDrawable(ResourceManager.helper.getDrawable(context, rightIconRes))

        findViewById<LinearLayout>(ViewIds.id_ch_right).setOnClickListener {
            if (callback != null) {
                callback!!.onRightEndIconClicked()
            }
        }
        // The panel is shown together with the end item, so a resource of 0 leaves both hidden.
        findViewById<LinearLayout>(ViewIds.id_right_background).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.id_ch_right).visibility = View.VISIBLE

        //Right start item
        if (rightIconRes2 != 0) {
            // The optional second item repeats the end item's sizing inside the same right panel.
            LayoutHelper.setRelativeLayoutParams(
                findViewById<LinearLayout>(ViewIds.id_ch_right_start),
                rightLayoutWidth, 0
            )
            imgHeight = if (DisplayHelper.isTablet()) (iconSize * 0.5).toInt() else (iconSize * 0.7).toInt()
            LayoutHelper.setLinearLayoutParams(
                findViewById<ImageView>(ViewIds.id_ch_right_start_img),
                0, imgHeight, 0, (iconSize * 0.3).toInt(),
                0, (iconSize * 0.3).toInt()
            )
            findViewById<ImageView>(ViewIds.id_ch_right_start_img).setImageDrawable(
                ResourceManager.helper.getDrawable(context, rightIconRes2)
            )
            findViewById<LinearLayout>(ViewIds.id_ch_right_start).setOnClickListener {
                if (callback != null) {
                    callback!!.onRightStartIconClicked()
                }
            }
            findViewById<LinearLayout>(ViewIds.id_ch_right_start).visibility = View.VISIBLE
        }
    }


}

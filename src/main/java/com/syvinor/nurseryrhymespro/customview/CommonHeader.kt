/*
 * A header bar view that inflates a fixed layout into itself, and the host then fills it in
 * through setter calls. The setters cover the left icon, the title or logo, and up to two right or
 * two left icon groups. Each icon setter sizes its views from LayoutHelper.iconSize(),
 * DeviceConfig width and ratio and the tablet check, sets the drawable, attaches a click listener
 * and makes the views visible. Listeners read callback only when clicked, so setCallbackListener
 * may be called before or after the setters. The icon setters only show views and never hide them.
 * logoHeight stays 0 until setLogoVisibility has run.
 */
package com.syvinor.nurseryrhymespro.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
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
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class CommonHeader : RelativeLayout {
    val mTag = "CommonHeader"

    var callback: HeaderCallback? = null

    /**
     * Holds the height last computed by setLogoVisibility and is 0 before that call.
     */
    var mLogoHeight = 0
    val logoHeight:Int
    get() = mLogoHeight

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

    /**
     * Inflating with this as the root is what lets every later findViewById call find the header's
     * children, so both constructors run it before any setter can be used.
     */
    fun initialize(context: Context) {
        inflate(context, R.layout.custom_header, this)
    }

    fun setCallbackListener(callback: HeaderCallback) {
        this.callback = callback
    }

    /**
     * Unlike the other setters, this one has no zero-resource check and applies the fixed
     * standalone back-button sizing from LayoutHelper instead of computing sizes here.
     */
    fun setLeftIconVisibility(leftIconRes: Int) {
        LayoutHelper.backBtnStandaloneParams(findViewById<ImageView>(ViewIds.id_ch_back))
        findViewById<ImageView>(ViewIds.id_ch_back).setImageDrawable(ResourceManager.helper.getDrawable(context, leftIconRes))
        findViewById<ImageView>(ViewIds.id_ch_back).setOnClickListener {
            if (callback != null) {
                callback!!.onLeftStartIconClicked()
            }
        }
        findViewById<ImageView>(ViewIds.id_ch_back).visibility = View.VISIBLE
    }

    /**
     * The title width is iconSize times 1.6 when DeviceRatio is below 1.5, and times 1.78
     * otherwise. For example, an icon size of 100 on a 2.0 ratio screen gives a title width of
     * 178.
     */
    fun setLeftSoundIconVisibility(leftIconRes: Int, leftIconResSecond: Int, tittleTxt: String?) {
        // If no icon → don't show
        if (leftIconRes == 0) return

        // Base size for all icons (keeping some consistency)
        val iconDefaultSize = LayoutHelper.iconSize()

        // -----------------------------------------------------------
        //  TITLE WIDTH
        // -----------------------------------------------------------
        val ratio = if (DeviceConfig.DeviceRatio < 1.5) 1.6f else if (ActiveUserType.getLocaleLanguage().equals("ta")) 1.78f else 1.78f
        val titleWidth = (iconDefaultSize * ratio).toInt()

        LayoutHelper.setRelativeLayoutParams(
            findViewById<CustomTextView>(ViewIds.id_ch_tittle_txt),
            titleWidth, 0
        )

        // -----------------------------------------------------------
        //   LEFT ICON WIDTH
        // -----------------------------------------------------------
        val baseWidth = iconDefaultSize.toDouble()

        // Tablet → slightly smaller
        val widthMultiplier = if (DisplayHelper.isTablet()) 0.70 else 0.95
        // With a base of 100, the icon width is 70 on a tablet and 95 on a phone. The two non-zero
        // trailing values passed below are 8% of the base, which is 8.
        val imgWidthInt = (baseWidth * widthMultiplier).toInt()

        // -----------------------------------------------------------
        //   APPLY SOUND ICON
        // -----------------------------------------------------------
        LayoutHelper.initParams(
            findViewById<ImageView>(ViewIds.id_ch_back),
            0, imgWidthInt,
            0,
            (baseWidth * 0.08).toInt(),
            0, (baseWidth * 0.08).toInt()
        )

        findViewById<ImageView>(ViewIds.id_ch_back)
            .setImageDrawable(ResourceManager.helper.getDrawable(context, leftIconRes))

        // The safe call means a click before any callback is set is simply ignored.
        findViewById<ImageView>(ViewIds.id_ch_back).setOnClickListener {
            callback?.onLeftStartIconClicked()
        }

        findViewById<ImageView>(ViewIds.id_ch_back).visibility = View.VISIBLE
    }


    /**
     * The logo width is a share of the screen width: 0.67 by default, 0.60 when DeviceRatio is
     * below 1.5 and 0.575 when it is above 2.0. For example, a width of 1080 with a ratio of 2.1
     * gives 621.
     */
    fun setLogoVisibility(isVisible: Boolean) {
        val logoResid = R.drawable.logo_image
        val drawable = ContextCompat.getDrawable(context, logoResid)
        var reqwidth = (DeviceConfig.Width * 0.67f).toInt()
        if (DeviceConfig.DeviceRatio < 1.5) reqwidth = (DeviceConfig.Width * 0.60f).toInt()
        if (DeviceConfig.DeviceRatio > 2.0) reqwidth = (DeviceConfig.Width * 0.575f).toInt()
        // Dividing the drawable's intrinsic height by its width keeps the logo's proportions. A
        // 400x200 drawable gives 0.5, so a width of 621 yields a height of 310 after truncation.
        val aspectRatio =
            drawable!!.intrinsicHeight.toFloat() / drawable.intrinsicWidth.toFloat()
        mLogoHeight = (reqwidth * aspectRatio).toInt()
        val height = mLogoHeight
        // testIv is resized in place through its existing layout params, to the same box as the
        // logo.
        val ivTest = findViewById<ImageView>(R.id.testIv)
        ivTest.layoutParams.width = reqwidth
        ivTest.layoutParams.height = height
        LayoutHelper.setLinearLayoutParams(
            findViewById<ImageView>(ViewIds.id_ch_logo),
            reqwidth, height
        )
        // The title gets the same width and height as the logo, so both fill the same box.
        LayoutHelper.setLinearLayoutParams(
            findViewById<CustomTextView>(ViewIds.id_ch_tittle_txt),
            reqwidth, height
        )
        // The text size is in raw pixels at 45% of the header height, so a header of 200 gives
        // 90px text.
        findViewById<CustomTextView>(ViewIds.id_ch_tittle_txt).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (LayoutHelper.headerHeight() * 0.45).toFloat()
        )
        ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.id_ch_logo), isVisible)
        // The logo and the title are mutually exclusive: showing the logo hides the title, and
        // hiding it shows the title.
        if (isVisible) ViewVisibilityUtils.showHideView(
            findViewById<CustomTextView>(ViewIds.id_ch_tittle_txt),
            false
        ) else ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.id_ch_tittle_txt), true)
        Logger.log(mTag, "CommonHeader $reqwidth, $height")
    }

    fun setTittle(tittle: String) {
        findViewById<CustomTextView>(ViewIds.id_ch_tittle_txt).text = tittle
    }

    /**
     * rightIconRes2 of 0 shows only the right end item. A label is shown only when its text is
     * non-empty, and it is not hidden again if a later call passes empty text.
     */
    fun setRightIconVisibility(
        rightIconRes: Int,
        rightIconTxt: String?,
        rightIconRes2: Int,
        rightIconTxt2: String?
    ) {
        //If no icon, don't show
        if (rightIconRes == 0) return

        val iconDefaultSize = LayoutHelper.iconSize()

        //ratio to calculate text size
        var ratio = if (DeviceConfig.DeviceRatio < 1.5) 0.19f else if (ActiveUserType.getLocaleLanguage().equals("ta")) 0.22f else 0.25f
        val textSize = iconDefaultSize * ratio

        //ratio to set right layout width
        ratio = if (DeviceConfig.DeviceRatio < 1.5) 1.6f else 1.78f
        val rightLayoutWidth = (iconDefaultSize * ratio).toInt()

        //For right end item
        LayoutHelper.setRelativeLayoutParams(
            findViewById<LinearLayout>(ViewIds.id_ch_right),
            rightLayoutWidth, 0
        )
        //Image height is taken as a share of the icon size
        val imgHeight = (iconDefaultSize * 0.65).toInt()
        // The image height is 65% of the icon size, and the two trailing values are 11%. For 100
        // these are 65 and 11.
        LayoutHelper.setLinearLayoutParams(
            findViewById<ImageView>(ViewIds.id_ch_right_end),
            0, imgHeight,
            0,
            (iconDefaultSize * 0.11).toInt(),
            0, (iconDefaultSize * 0.11).toInt()
        )
        findViewById<ImageView>(ViewIds.id_ch_right_end).setImageDrawable(ResourceManager.helper.getDrawable(context, rightIconRes))
        if (!AppUtils.isNullOrEmpty(rightIconTxt)) {
            findViewById<CustomTextView>(ViewIds.id_ch_right_end_txt).visibility = View.VISIBLE
            findViewById<CustomTextView>(ViewIds.id_ch_right_end_txt).text = rightIconTxt
            findViewById<CustomTextView>(ViewIds.id_ch_right_end_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        // The listener sits on the whole container, so tapping either the image or the label
        // triggers it.
        findViewById<LinearLayout>(ViewIds.id_ch_right).setOnClickListener {
            if (callback != null) {
                callback!!.onRightEndIconClicked()
            }
        }
        findViewById<LinearLayout>(ViewIds.id_ch_right).visibility = View.VISIBLE

        //Right start item
        if (rightIconRes2 != 0) {
            LayoutHelper.setRelativeLayoutParams(
                findViewById<LinearLayout>(ViewIds.id_ch_right_start),
                rightLayoutWidth, 0
            )
            val imgHeight = (iconDefaultSize * 0.65).toInt()
            LayoutHelper.setLinearLayoutParams(
                findViewById<ImageView>(ViewIds.id_ch_right_start_img),
                0, imgHeight, 0, (iconDefaultSize * 0.08).toInt(),
                0, (iconDefaultSize * 0.08).toInt()
            )
            findViewById<ImageView>(ViewIds.id_ch_right_start_img).setImageDrawable(
                ResourceManager.helper.getDrawable(context, rightIconRes2)
            )
            if (!AppUtils.isNullOrEmpty(rightIconTxt2)) {
                findViewById<CustomTextView>(ViewIds.id_ch_right_start_txt).visibility = View.VISIBLE
                findViewById<CustomTextView>(ViewIds.id_ch_right_start_txt).text = rightIconTxt2
                findViewById<CustomTextView>(ViewIds.id_ch_right_start_txt).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, textSize
                )
            }
            findViewById<LinearLayout>(ViewIds.id_ch_right_start).setOnClickListener {
                if (callback != null) {
                    callback!!.onRightStartIconClicked()
                }
            }
            findViewById<LinearLayout>(ViewIds.id_ch_right_start).visibility = View.VISIBLE
        }
    }

    /**
     * The start container matches the right container width (1.6 or 1.78 times iconSize), with the
     * image at 93% of iconSize.
     */
    fun setPhoneLeftIconVisibility(leftIconRes: Int, leftIconRes2: Int) {
        if (leftIconRes == 0) return
        val rightImageWidth = LayoutHelper.iconSize()
        val rightLayoutWidth =
            (rightImageWidth * (if (DeviceConfig.DeviceRatio < 1.5) 1.6f else 1.78f)).toInt()
        LayoutHelper.setRelativeLayoutParams(
            findViewById<LinearLayout>(ViewIds.id_ch_left_start),
            rightLayoutWidth, 0
        )
        LayoutHelper.setLinearLayoutParams(
            findViewById<ImageView>(ViewIds.id_ch_left_start_img),
            0, (rightImageWidth * 0.93).toInt(),
            0, (rightImageWidth * 0.08).toInt(),
            0, (rightImageWidth * 0.08).toInt()
        )
        findViewById<ImageView>(ViewIds.id_ch_left_start_img)
            .setImageDrawable(ResourceManager.helper.getDrawable(context, leftIconRes))
        findViewById<LinearLayout>(ViewIds.id_ch_left_start).setOnClickListener {
            if (callback != null) {
                callback!!.onRightEndIconClicked()
            }
        }
        findViewById<LinearLayout>(ViewIds.id_ch_left_start).visibility = View.VISIBLE
        // When the second resource is 0, the first item stays shown and the end item is left
        // untouched.
        if (leftIconRes2 == 0) return
        // The end container width is plain iconSize with no ratio, and its image is 90% of
        // iconSize.
        LayoutHelper.setRelativeLayoutParams(
            findViewById<LinearLayout>(ViewIds.id_ch_left_end),
            rightImageWidth, 0
        )
        LayoutHelper.setLinearLayoutParams(
            findViewById<ImageView>(ViewIds.id_ch_left_end_img),
            0, (rightImageWidth * 0.90).toInt(),
            0, (rightImageWidth * 0.08).toInt(),
            0, (rightImageWidth * 0.08).toInt()
        )
        findViewById<ImageView>(ViewIds.id_ch_left_end_img)
            .setImageDrawable(ResourceManager.helper.getDrawable(context, leftIconRes2))
        findViewById<LinearLayout>(ViewIds.id_ch_left_end).setOnClickListener {
            if (callback != null) {
                callback!!.onLeftStartIconClicked()
            }
        }
        findViewById<LinearLayout>(ViewIds.id_ch_left_end).visibility = View.VISIBLE
    }


}

/*
 * Shows a numeric keypad that either checks a randomly generated four-digit code, when the
 * "parental_screen_from" extra is 2, or creates, confirms and checks a parent PIN kept by
 * ActiveUserType, then reports the outcome through NavigationManager. onCreate must run its steps
 * in order. The scaled background size from InitializeDrawable and the key list from SetUpView
 * feed the layout sizing, and that sizing sets the slot dimensions setAnswerParams uses to build
 * one entry slot per character of the generated code. Key taps carry their digit in the view tag
 * and pass through onClick into assignValue, which fills the slots and builds the entered string
 * in combine until the last slot triggers a comparison. mCount, combine, passCount and reset are
 * shared between assignValue, the delete key, the back layout and the forgot-PIN dialog callback.
 */
package com.syvinor.nurseryrhymespro.timer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Pair
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import common.BitmapLoader
import logging.Logger
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.resources.ViewIds
import state.AppState
import app.ui.ResourceManager
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import java.util.ArrayList
import java.util.Random
import com.syvinor.nurseryrhymespro.R

/**
 * Acts as click listener for every key and button, and as the submit listener of the forgot-PIN
 * dialog.
 */
class ParentalControlActivity : AppBaseActivity(), View.OnClickListener, ParentalControlDialog.SubmitListener {
    /**
     * Loaded from the parental_numbers string array in onCreate.
     */
    private lateinit var NUMBER: Array<String>

    /**
     * setEnterTextLayoutParam uses its intrinsic width and height to keep the delete key's
     * proportions, and dereferences it with !!, so InitializeDrawable must run first.
     */
    private var mDeleteDigitsDrawable: Drawable? = null

    private var mFullBgDrawable: Drawable? = null

    /**
     * Index of the slot the next digit goes into; it stops at the last slot index and is reset to
     * 0 by clearText and setAnswerParams.
     */
    private var mCount = 0

    /**
     * Key labels in keypad order, 1 to 9 and then 0; each entry becomes one key's label and tag.
     */
    private var mDigitsList: ArrayList<String>? = null

    /**
     * Set in setEnterTextLayoutParam and read by setAnswerParams, together with
     * mEnterTxtLytHeight, to size each slot cell.
     */
    private var mEnterInnerTxtLytWidth = 0

    private var mEnterTxtLytHeight = 0

    /**
     * Value a complete entry is compared with: the random code, the first entry while a PIN is
     * being created, or the saved PIN.
     */
    private var mFourDigit: String? = null

    /**
     * Vertical space left below the scaled background, clamped so it is never negative.
     */
    private var mRemainHeight = 0

    /**
     * Scaled background height; with mViewsBgWidth it is the base that most other dimensions are
     * fractions of.
     */
    private var mViewsBgHeight = 0

    private var mViewsBgWidth = 0

    /**
     * At 0 the next complete entry is taken as a new PIN to be confirmed; at 1 it is compared with
     * mFourDigit. SetUpView starts it at 1 when a PIN is already saved.
     */
    private var passCount = 0

    /**
     * Set to 1 by the forgot-PIN submit; while it is 1 the saved PIN is not loaded over
     * mFourDigit, so a new PIN can be confirmed.
     */
    private var reset = 0

    /**
     * Digits entered so far, in slot order; the delete key drops its last character.
     */
    private var combine: String = ""

    /**
     * Becomes true once a new PIN has been entered for the first time, and is returned as the
     * "ScreenOpenFrom" extra.
     */
    internal var IsHomeScreenDataFirstTimeCall: Boolean = false

    /**
     * Caller code from the "parental_screen_from" extra. 2 selects the random-code check, 1800 to
     * 1803 get the PIN prompt layout, and 1803 also changes the cancel result.
     */
    private var fromScreen: Int = 0

    /**
     * Characters generatePassword draws from.
     */
    private val NUM = "0123456789"

    /**
     * Slot text views in display order, one per code character, rebuilt by setAnswerParams.
     */
    private val mEditText: ArrayList<CustomTextView> = ArrayList()

    /**
     * Loads the full and delete drawables, then scales the views background to the screen while
     * keeping its bitmap aspect ratio.
     */
    private fun InitializeDrawable() {
        mFullBgDrawable = ResourcesCompat.getDrawable(
            getResources(),
            R.drawable.parental_full_bg, null
        )

        val size: Pair<Int, Int> = BitmapLoader.getSize(
            this,
            R.drawable.parental_views_bg
        )

        mDeleteDigitsDrawable = ResourcesCompat.getDrawable(
            getResources(),
            R.drawable.parental_delete_digits, null
        )


        // When DeviceRatio exceeds mDefaultRatio the background is fitted to device height,
        // otherwise to width. For a 1000 by 600 bitmap, fitting height 1080 gives width 1080 / 600
        // * 1000 = 1800, and fitting width 1920 gives height 1920 / 1000 * 600 = 1152.
        if (DeviceConfig.mDefaultRatio < DeviceConfig.DeviceRatio) {
            mViewsBgHeight = DeviceConfig.Height
            mViewsBgWidth = ((mViewsBgHeight.toFloat() / size.second)
                    * size.first).toInt()
        } else {
            mViewsBgWidth = DeviceConfig.Width
            mViewsBgHeight = ((mViewsBgWidth.toFloat() / size.first)
                    * size.second).toInt()
        }

        // With a 1152 high background on a 1080 high screen this is -72, which the clamp below
        // turns into 0, so margins derived from it never go negative.
        mRemainHeight = DeviceConfig.Height - mViewsBgHeight

        if (mRemainHeight < 0) {
            mRemainHeight = 0
        }
    }

    /**
     * Wires the fixed buttons, sizes the header back button from the header icon, hides the back
     * button, back layout and forgot link until later steps show them, and fills the key list.
     */
    private fun SetUpView() {
        findViewById<ImageButton>(ViewIds.id_delete_digits_img_btn).setOnClickListener(this)

        findViewById<ImageButton>(ViewIds.id_parental_close_btn).setOnClickListener(this)

        findViewById<ImageView>(ViewIds.id_parental_back_btn).setOnClickListener(this)

        findViewById<ImageView>(ViewIds.id_parental_full_bg_rlyt).background = mFullBgDrawable

        findViewById<RelativeLayout>(ViewIds.id_parental_views_bg_lyt).background =
            ContextCompat.getDrawable(
                this,
                R.drawable.parental_views_bg
            )

        val imgDrawable = ResourcesCompat.getDrawable(
            AppController.getInstance().resources,
            R.drawable.parental_header_icon,
            null
        )
        val size = LayoutHelper.iconSize()
        val margin = (size * 0.1f).toInt()
        // Keeps the header icon's proportions at icon height: an icon 200 wide and 100 high gives
        // size / 100 * 200, twice the height.
        val width = (size.toFloat() / AppUtils.setDrawableHeight(imgDrawable)
                * AppUtils.setDrawableWidth(imgDrawable)).toInt()
        LayoutHelper.setRelativeParams(
            findViewById<ImageButton>(ViewIds.id_back_button), width,
            size, margin, margin, margin, 0
        )
        findViewById<ImageButton>(ViewIds.id_back_button).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.id_back_button).visibility = View.GONE

        LayoutHelper.setRelativeParams(
            findViewById<RelativeLayout>(ViewIds.id_Lyt_Back), (width * 3.5).toInt(), size * 3,
            margin, margin, margin, 0
        )
        findViewById<RelativeLayout>(ViewIds.id_Lyt_Back).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.id_Lyt_Back).visibility = View.GONE



        findViewById<CustomTextView>(ViewIds.id_forgot_pin).setOnClickListener(this)
        findViewById<CustomTextView>(ViewIds.id_forgot_pin).visibility = View.GONE

        // With a saved PIN, the first complete entry is checked at once instead of being taken as
        // a new PIN.
        if (ActiveUserType.isParentModePinExist()) {
            passCount = 1
        }

        if (mDigitsList == null) {
            mDigitsList = ArrayList()
        }
        // setNumberButtonsParam builds one key per entry in this order.
        mDigitsList?.add("1")
        mDigitsList?.add("2")
        mDigitsList?.add("3")
        mDigitsList?.add("4")
        mDigitsList?.add("5")
        mDigitsList?.add("6")
        mDigitsList?.add("7")
        mDigitsList?.add("8")
        mDigitsList?.add("9")
        mDigitsList?.add("0")
    }

    /**
     * Empties every slot and resets mCount and combine after 50 ms, so the last digit stays
     * visible briefly; until the runnable runs, mCount and combine keep their old values.
     */
    private fun clearText() {
        Handler().postDelayed({
            for (aMEditText in mEditText) {
                aMEditText.setText("")
            }
            mCount = 0
            combine = ""
        }, 50)
    }

    /**
     * In the PIN flows only this code's length matters, because it sets how many slots
     * setAnswerParams builds.
     */
    private fun createFourDigit() {
        mFourDigit = String(generatePassword())
        Logger.Debug("FourDigittt", "::->$mFourDigit")
    }

    /**
     * Sends the result through NavigationManager. RESULT_CANCELED from caller 1803 is turned into
     * 1804, and every other code is passed on unchanged.
     */
    private fun finishScreen(i: Int) {
        Logger.Info("111AppTimerAppBaseActivity", "onActivityResult:: Parentcontrolactivity resultCode:: $i")
        var parentalRslt = i
        if(i ==Activity.RESULT_CANCELED){

            if(fromScreen == 1803){
                parentalRslt = 1804
            }
        }
        NavigationManager.getInstance().setActivityResult(
            this,
            parentalRslt
        )
    }

    /**
     * Sizes the prompt area to about half the background width and a third of its height, then
     * picks text sizes by DeviceRatio and prompt texts by caller.
     */
    private fun setAccessInfoLayoutParam() {
        LayoutHelper.setRelativeParams(
            findViewById<LinearLayout>(ViewIds.id_access_txt_rlyt), (mViewsBgWidth / 2.05f).toInt()
            , (mViewsBgHeight / 3.0f).toInt()
        )

        // Below ratio 1.5 the numbers text is 0.2 of a quarter of the background height: with
        // mViewsBgHeight 1152 that is 0.2 * 288 = 57.6, truncated to 57 px.
        if (DeviceConfig.DeviceRatio < 1.5) {
            findViewById<CustomTextView>(ViewIds.id_info_access_txt).setPadding(0, 0, 0, 0)
            findViewById<CustomTextView>(ViewIds.id_numbers_txt).setAutoTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (0.2f * (mViewsBgHeight / 4.0f)).toInt().toFloat()
            )
        } else {
            findViewById<CustomTextView>(ViewIds.id_info_access_txt).setPadding(
                (mViewsBgWidth * 0.01).toInt(),
                0, (mViewsBgWidth * 0.01).toInt(), 0
            )
            findViewById<CustomTextView>(ViewIds.id_numbers_txt).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (0.16f * (mViewsBgHeight / 3f))
            )
        }

        LayoutHelper.setLinearLayoutParams(
            findViewById<CustomTextView>(ViewIds.id_info_access_txt),
            0, 0,
            0, (mViewsBgHeight / 3.0f / 20).toInt()
        )

        // Callers 1800 to 1803 get the PIN prompt: enter-PIN with an underlined forgot link when a
        // PIN is saved, create-PIN without it otherwise.
        if (fromScreen == 1800 || fromScreen == 1802 || fromScreen == 1803 || fromScreen == 1801) {
            findViewById<CustomTextView>(ViewIds.id_numbers_txt).visibility = View.GONE
            if (DeviceConfig.DeviceRatio < 1.5) {
                Logger.Debug("PinText", "ratio<1.5")
                findViewById<CustomTextView>(ViewIds.id_info_access_txt).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (0.2f * (mViewsBgHeight / 4.0f)).toInt().toFloat()
                )
                findViewById<CustomTextView>(ViewIds.id_forgot_pin).setAutoTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (0.2f * (mViewsBgHeight / 4.0f)).toInt().toFloat()
                )
            } else {
                findViewById<CustomTextView>(ViewIds.id_info_access_txt).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (0.18f * (mViewsBgHeight / 3.0f)).toInt().toFloat()
                )
                findViewById<CustomTextView>(ViewIds.id_forgot_pin).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (0.12f * (mViewsBgHeight / 3.0f)).toInt().toFloat()
                )
            }
            if (ActiveUserType.isParentModePinExist()) {
                findViewById<CustomTextView>(ViewIds.id_forgot_pin).paintFlags =
                    findViewById<CustomTextView>(ViewIds.id_forgot_pin).paintFlags or Paint.UNDERLINE_TEXT_FLAG
                findViewById<CustomTextView>(ViewIds.id_info_access_txt).text = getString(R.string.parental_enter_pin)
                findViewById<ImageButton>(ViewIds.id_parental_close_btn).visibility = View.GONE
                findViewById<CustomTextView>(ViewIds.id_forgot_pin).visibility = View.VISIBLE
            } else {
                findViewById<CustomTextView>(ViewIds.id_info_access_txt).text = getString(R.string.parental_create_pin)
                findViewById<ImageButton>(ViewIds.id_parental_close_btn).visibility = View.GONE
                findViewById<CustomTextView>(ViewIds.id_forgot_pin).visibility = View.GONE
            }
        } else {
            // All other callers, including the random-code screen 2, keep the numbers text with a
            // bottom margin and side padding scaled from the background.
            if (DeviceConfig.DeviceRatio < 1.5) {
                findViewById<CustomTextView>(ViewIds.id_info_access_txt).setAutoTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (0.25f * (mViewsBgHeight / 4f)).toInt().toFloat()
                )
                findViewById<CustomTextView>(ViewIds.id_forgot_pin).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (0.1f * (mViewsBgHeight / 4f)).toInt().toFloat()
                )
            } else {
                findViewById<CustomTextView>(ViewIds.id_info_access_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.18f * (mViewsBgHeight / 3f)).toInt().toFloat())
                findViewById<CustomTextView>(ViewIds.id_forgot_pin).setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.08f * (mViewsBgHeight / 3f)).toInt().toFloat())
            }
            findViewById<CustomTextView>(ViewIds.id_info_access_txt).setTextColor(
                ResourceManager.helper.getColor(this, R.color.parental_info_text)
            )

            LayoutHelper.setLinearLayoutParams(
                findViewById<CustomTextView>(ViewIds.id_numbers_txt),
                0, 0, 0, (mViewsBgHeight / 3f / 20f).toInt()
            )
            findViewById<CustomTextView>(ViewIds.id_numbers_txt).setPadding(
                (mViewsBgWidth * 0.02).toInt(),
                0, (mViewsBgWidth * 0.02).toInt(), 0
            )
        }
    }

    /**
     * Rebuilds the slot row as one vertical cell per character of mFourDigit, each holding a text
     * view above a dot image. It needs mFourDigit (via !!) and the slot sizes from
     * setEnterTextLayoutParam.
     */
    private fun setAnswerParams() {
        val ch = mFourDigit?.toCharArray()

        if (findViewById<LinearLayout>(ViewIds.id_enter_txt_inner_lyt).childCount > 0) {
            findViewById<LinearLayout>(ViewIds.id_enter_txt_inner_lyt).removeAllViews()
        }
        // The numbers text is shown only on the random-code screen.
        if(fromScreen== 2){
            findViewById<CustomTextView>(ViewIds.id_numbers_txt).visibility=View.VISIBLE
        }
        else {
            findViewById<CustomTextView>(ViewIds.id_numbers_txt).visibility = View.GONE
        }

        // Clears the entry state so combine and mCount match the empty slots being built.
        mCount = 0
        combine = ""

        if (!mEditText.isEmpty()) {
            mEditText.clear()
        }
        for (data in ch!!) {
            val layout = LinearLayout(this)
            findViewById<LinearLayout>(ViewIds.id_enter_txt_inner_lyt).addView(layout)
            layout.setOrientation(LinearLayout.VERTICAL)
            layout.setGravity(Gravity.CENTER)
            // Each cell is a seventh of the inner row width with 4% side margins: a 400 px row
            // gives 57 px cells with 16 px margins.
            LayoutHelper.setLinearLayoutParams(
                layout, (mEnterInnerTxtLytWidth / 7f).toInt(),
                (mEnterTxtLytHeight / 3.19f).toInt(),
                (mEnterInnerTxtLytWidth * 0.04f).toInt(), 0,
                (mEnterInnerTxtLytWidth * 0.04f).toInt()
            )

            val digitText = CustomTextView(this)
            digitText.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.parental_info_text
                )
            )
            // Each slot text view gets a password input type.
            digitText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            digitText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (0.6f * (mEnterTxtLytHeight / 3.19f))
            )
            layout.addView(digitText)
            LayoutHelper.setLinearLayoutParams(digitText, -2, -2)
            mEditText.add(digitText)

            val view = ImageView(this)
            layout.addView(view)
            LayoutHelper.setLinearLayoutParams(view, -2, -2, 0, 0, 0, 0, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            view.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.parental_digit_dot
                )
            )
        }
    }

    /**
     * Sizes the close button at icon height, scaling its width by the drawable's aspect ratio;
     * padding holds that width.
     */
    private fun setCloseButtonLayoutParam() {
        val imgDrawable = ResourcesCompat.getDrawable(
            AppController.getInstance().resources,
            R.drawable.close_btn_round, null
        )
        val size = LayoutHelper.iconSize()
        val padding =
            size.toFloat() / AppUtils.setDrawableHeight(imgDrawable) * AppUtils.setDrawableWidth(imgDrawable)
        LayoutHelper.setRelativeParams(
            findViewById<ImageButton>(ViewIds.id_parental_close_btn), padding.toInt(), size,
            0, (size * 0.1).toInt(), (size * 0.1).toInt(), 0
        )
    }

    /**
     * Lays out the entry area from the background: a 1800 by 1152 background gives size1 878,
     * height 358, inner row width 400 and slot row height 112.
     */
    private fun setEnterTextLayoutParam() {
        val size1 = (mViewsBgWidth / 2.05f).toInt()
        mEnterTxtLytHeight = (mViewsBgHeight / 3.21f).toInt()
        LayoutHelper.setRelativeParams(
            findViewById<RelativeLayout>(ViewIds.id_enter_txt__rlyt), size1,
            mEnterTxtLytHeight
        )
        mEnterInnerTxtLytWidth = (size1 / 2.19f).toInt()
        val size2 = (mEnterTxtLytHeight / 3.19f).toInt()
        val size3 = (size1 / 4.52f).toInt()
        LayoutHelper.setRelativeParams(
            findViewById<LinearLayout>(ViewIds.id_enter_txt_inner_lyt), mEnterInnerTxtLytWidth, size2, size3,
            ((mEnterTxtLytHeight - size2) / 2.1f).toInt()
        )
        LayoutHelper.setRelativeParams(
            findViewById<RelativeLayout>(R.id.id_forgot_pin_lyt),
            size1, size2, size3, 0
        )
        findViewById<CustomTextView>(ViewIds.id_forgot_pin).setPadding(0, 0, (0.18f * size1).toInt(), 0)
        val size4 = (size1 / 8.81f).toInt()
        // The delete key is size1 / 8.81 wide (99 px for 878), and its height follows the
        // drawable's aspect ratio.
        val drawableHeight = (size4 / mDeleteDigitsDrawable!!.intrinsicWidth.toFloat() * mDeleteDigitsDrawable!!.intrinsicHeight).toInt()
        // The child at index 1 of the enter-text layout is sized as the delete key, so this
        // depends on that layout's child order.
        LayoutHelper.setRelativeParams(
            findViewById<RelativeLayout>(ViewIds.id_enter_txt__rlyt).getChildAt(1), size4, drawableHeight,
            (size1 / 1.48f + (size4 / 2.4f).toInt()).toInt(), ((mEnterTxtLytHeight - drawableHeight) / 2.25f).toInt()
        )
    }

    /**
     * Sizes the grown-ups header at background height / 4.37 and passes half of mRemainHeight as
     * its offset. It also shows the parental back button and hides the close button.
     */
    private fun setGrownupsLayoutParam() {
        val size = (mViewsBgHeight / 4.37f).toInt()
        LayoutHelper.setRelativeParams(
            findViewById<LinearLayout>(ViewIds.id_growns_ups_rlyt), (0.8f * mViewsBgWidth).toInt(),
            size, 0, (0.5f * (mRemainHeight))
                .toInt()
        )
        LayoutHelper.setLinearLayoutParams(
            findViewById<CustomTextView>(ViewIds.id_limit_txt), (0.8f * mViewsBgWidth).toInt(),
            (size / 2.5f).toInt()
        )
        findViewById<CustomTextView>(ViewIds.id_limit_txt).setAutoTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (0.35f * size).toInt().toFloat()
        )

        // INVISIBLE keeps the limit text's space, so the header keeps its height for callers 1800
        // to 1803.
        if (fromScreen == 1800 || fromScreen == 1802 || fromScreen == 1803 || fromScreen == 1801) {
            findViewById<CustomTextView>(ViewIds.id_limit_txt).visibility = View.INVISIBLE
            findViewById<CustomTextView>(ViewIds.id_grownups_txt).text =
                getString(R.string.parental_grown_ups_only)
        }

        findViewById<ImageView>(ViewIds.id_parental_back_btn).visibility = View.VISIBLE
        findViewById<ImageButton>(ViewIds.id_parental_close_btn).visibility = View.GONE

        LayoutHelper.setLinearLayoutParams(
            findViewById<CustomTextView>(ViewIds.id_limit_txt),
            (0.8f * mViewsBgWidth).toInt(), (size / 2.5f).toInt()
        )
        LayoutHelper.setLinearLayoutParams(
            findViewById<CustomTextView>(ViewIds.id_grownups_txt), 0,
            (size / 2.5f).toInt()
        )
        findViewById<CustomTextView>(ViewIds.id_grownups_txt).setAutoTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            size * 0.3f
        )
        findViewById<CustomTextView>(ViewIds.id_grownups_txt).visibility = View.VISIBLE
    }

    /**
     * Runs after InitializeDrawable and SetUpView, and must precede setAnswerParams, which reads
     * the slot sizes set in setEnterTextLayoutParam.
     */
    private fun setLayoutParams() {
        setGrownupsLayoutParam()
        setParentalControlBgParam()
        setNumberButtonsParam()
        setTotalLockerLayoutParam()
        setAccessInfoLayoutParam()
        setEnterTextLayoutParam()
        setCloseButtonLayoutParam()
        setParentBackButtonLayoutParam()
    }


    /**
     * Builds the keypad grid. A cell is width / 4.54 / 3, so 132 px for an 1800 wide background,
     * and each key is 105 px with 11 px margins. Rows start at indices 0, 3, 6 and 9, giving rows
     * 1-3, 4-6, 7-9 and a last row holding only 0.
     */
    private fun setNumberButtonsParam() {
        val size = (mViewsBgWidth / 4.54f / 3f).toInt()
        var relativeLayout: RelativeLayout?
        var linearLayout: LinearLayout? = null
        var customTextView: CustomTextView

        for (i in mDigitsList!!.indices) {
            // a new row every three digits
            if (i % 3 == 0) {
                linearLayout = LinearLayout(this)
                linearLayout.orientation = LinearLayout.HORIZONTAL
                linearLayout.gravity = Gravity.CENTER
                findViewById<LinearLayout>(ViewIds.id_total_digits_inner_llyt).addView(linearLayout)
                LayoutHelper.setLinearLayoutParams(linearLayout, 3 * size, size)
            }
            relativeLayout = RelativeLayout(this)
            relativeLayout.setBackground(
                ResourcesCompat.getDrawable(
                    AppController.getInstance().resources,
                    R.drawable.parental_key_bg, null
                )
            )

            if (linearLayout != null) {
                linearLayout.addView(relativeLayout)
                val size2 = (size * 0.8f).toInt()
                val size3 = (size * 0.09f).toInt()
                LayoutHelper.setLinearLayoutParams(relativeLayout, size2, size2, size3, size3, size3, size3)
            }
            relativeLayout.setOnClickListener(this)
            // The tag carries the digit that onClick passes to assignValue; the fixed buttons have
            // no tag.
            relativeLayout.tag = mDigitsList?.get(i)
            customTextView = CustomTextView(this)

            customTextView.text = mDigitsList?.get(i)
            customTextView.setTextColor(Color.WHITE)
            customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.4f)
            relativeLayout.addView(customTextView)
            LayoutHelper.setRelativeLayoutParams(customTextView, -2, -2, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT)
        }
    }

    private fun setParentBackButtonLayoutParam() {
        LayoutHelper.backBtnStandaloneParams(findViewById<ImageView>(ViewIds.id_parental_back_btn))
    }


    /**
     * Sizes the background and places the keypad container and inner grid as fixed fractions of
     * the background size.
     */
    private fun setParentalControlBgParam() {
        LayoutHelper.setRelativeParams(
            findViewById<RelativeLayout>(ViewIds.id_parental_views_bg_lyt), mViewsBgWidth,
            mViewsBgHeight
        )
        Logger.Debug("InitializeDrawable2", "::->" + DeviceConfig.Width + ", " + DeviceConfig.Height+
                ", "+mViewsBgWidth+", "+mViewsBgHeight)
        LayoutHelper.setRelativeParams(
            findViewById<LinearLayout>(ViewIds.id_total_digits_llyt), (mViewsBgWidth / 3.69f).toInt(),
            (mViewsBgHeight / 1.74f).toInt(), (mViewsBgWidth / 1.64f).toInt(),
            (mViewsBgHeight / 3.76f).toInt()
        )
        LayoutHelper.setLinearLayoutParams(
            findViewById<LinearLayout>(ViewIds.id_total_digits_inner_llyt), (mViewsBgWidth / 4.54f).toInt(),
            (mViewsBgHeight / 1.91f).toInt(), (mViewsBgWidth / 3.69f / 13.19f).toInt(),
            (mViewsBgHeight / 1.74f / 21.37f).toInt()
        )
    }


    /**
     * Places the locker text area as fixed fractions of the background size.
     */
    private fun setTotalLockerLayoutParam() {
        LayoutHelper.setRelativeParams(
            findViewById<RelativeLayout>(ViewIds.id_total_locker_text_rlyt), (mViewsBgWidth / 2.04f).toInt(),
            (mViewsBgHeight / 1.55f).toInt(), (mViewsBgWidth / 8.24f).toInt(), (mViewsBgHeight / 4.35f).toInt()
        )
    }


    /**
     * Handles one digit. Slots before the last only store the digit and advance mCount. On the
     * last slot (mCount 3 with four slots) the entry is complete and is compared; mCount is not
     * advanced.
     */
    fun assignValue(strval: String) {
        // An empty value is ignored and changes no state.
        if (strval.isEmpty()) {
            return
        }
        when {
            mCount >= mEditText.size - 1 -> {
                mEditText[mCount].setText(strval)
                combine += strval

                // Screen 2 compares with the random code and returns RESULT_OK on a match; a
                // mismatch falls through to the shake and clear below.
                if(fromScreen==2){
                        if(mFourDigit.equals(combine)){
                            finishScreen(Activity.RESULT_OK)
                            return
                        }
                }
                else {
                    // First stage of PIN creation: the entry becomes the value to confirm, the
                    // slots clear, the prompt switches to confirm, and passCount 1 makes the next
                    // entry a comparison.
                    if (passCount == 0) {
                        mFourDigit = combine
                        clearText()
                        IsHomeScreenDataFirstTimeCall = true
                        findViewById<CustomTextView>(ViewIds.id_info_access_txt).text =
                            getString(R.string.parental_confirm_pin)
                        findViewById<ImageButton>(ViewIds.id_back_button).visibility = View.GONE
                        findViewById<RelativeLayout>(ViewIds.id_Lyt_Back).visibility = View.GONE
                        passCount++
                        return
                    }
                    // A saved PIN replaces mFourDigit except during a forgot-PIN reset, where the
                    // new entry being confirmed must stay.
                    if (ActiveUserType.isParentModePinExist() && reset != 1) {
                        mFourDigit = ActiveUserType.getParentSavedPinNumber()
                        Logger.Debug("storedKeyIf", "->saved pin loaded")
                    }
                    if (mFourDigit == combine) {

                        Logger.Debug("assignValue", "->isParentMode:" + ActiveUserType.isParentMode() + ", fromScreen->$fromScreen")
                        // Caller 1800 maps to 20184. Any caller other than 1800, 1802 and 1803
                        // turns on parent mode and maps to 20192, and 1802 and 1803 keep their own
                        // code. So caller 1801 gets parent mode and 20192.
                        var nextScreenId = fromScreen

                        if (nextScreenId == 1800) {
                            nextScreenId = 20184
                        }
                        if (fromScreen != 1800 &&
                            fromScreen != 1802 &&
                            fromScreen != 1803) {
                            ActiveUserType.setParentMode(true)
                            Logger.Debug("assignValue", "->isParentMode:" + ActiveUserType.isParentMode())
                            nextScreenId = 20192
                        }
                        // Stores the entry on every match, which is also how a newly created or
                        // reset PIN gets saved.
                        ActiveUserType.setParentSavedPinNumber(combine)
                        Logger.Debug("ScreenOpenFrom", "::->NEXT_SCREEN_CODE -> " + nextScreenId
                                    + ", PARENT_LOGIN_SCREEN_RESULT_CODE->20192")
                        val intent = Intent()
                        intent.putExtra("ScreenOpenFrom", IsHomeScreenDataFirstTimeCall)
                        intent.putExtra("NextScreen", nextScreenId)
                        // The result code is the caller's fromScreen, while the mapped id travels
                        // in the NextScreen extra.
                        NavigationManager.getInstance().setActivityResult(this, fromScreen, intent)
                        return
                    }
                }
                // Reached on any mismatch: the slots shake and clear while passCount stays the
                // same, so the same stage is retried.
                findViewById<LinearLayout>(ViewIds.id_enter_txt_inner_lyt)
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                clearText()
            }
            else -> {
                // Only these earlier digits are trimmed before being appended; the last digit is
                // appended as given.
                mEditText[mCount].setText(strval)
                mCount++
                combine += strval.trim()
            }
        }
    }

    /**
     * Clears the slot before mCount only when mCount is above 0 and that slot has text, and
     * shortens combine by one character in step.
     */
    fun clearTextsOnClickDelete() {
        Logger.Debug("setParentalType", "->Delete:$mCount")
        if (mCount > 0) {
            if (mEditText[mCount - 1].length() > 0) {
                mEditText[mCount - 1].setText("")
                mCount--
                Logger.Debug("setParentalType", "->combine length:" + combine.length)
                combine = combine.substring(0, combine.length - 1)
            }
        }
    }

    // Generates a random four-digit code
    fun generatePassword(): CharArray {
        val rand = Random()
        // nextInt(1) always returns 0, so the code is always four characters. Each is drawn from
        // NUM, so leading zeros occur.
        val randPass = CharArray(4 + rand.nextInt(1))
        for (i in randPass.indices) {
            randPass[i] = NUM[rand.nextInt(NUM.length)]
        }
        return randPass
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child result of 20184 triggers a call to ActiveUserType.isSubscribedUser.
        if (20184 == resultCode) {
            ActiveUserType.isSubscribedUser()
        }
    }

    /**
     * Plays the close sound and reports a cancel, which finishScreen turns into 1804 for caller
     * 1803.
     */
    override fun onBackPressed() {
        SoundManager.playSound(R.raw.sfx_close)
        finishScreen(Activity.RESULT_CANCELED)
    }

    override fun onClick(v: View?) {
        // Every view except the parental back button plays the click sound; that button gets the
        // close sound through onBackPressed.
        if (v == null || v.id != R.id.id_parental_back_btn)
            SoundManager.playSound(R.raw.sfx_click)
        // Only keypad keys carry tags, so only they reach assignValue; the id dispatch below still
        // runs for every view.
        var tag = v?.tag

        if (tag != null)
            assignValue(tag.toString())

        // The clicked view's id is compared with R.id values to pick the action.
        tag = v?.id
        when {
            tag == R.id.id_delete_digits_img_btn -> clearTextsOnClickDelete()
            tag == R.id.id_parental_back_btn -> {
                onBackPressed()
            }

            // The back layout restarts PIN creation: with passCount 0 the next entry is taken as a
            // new PIN, and the prompt text depends on reset.
            tag == R.id.id_Lyt_Back -> {
                passCount = 0
                if (reset == 1) {
                    findViewById<CustomTextView>(ViewIds.id_info_access_txt).text =
                        getString(R.string.parental_set_new_pin)
                } else {
                    findViewById<CustomTextView>(ViewIds.id_info_access_txt).text = getString(R.string.parental_create_pin)
                    reset = 0
                }
                clearText()
                findViewById<ImageButton>(ViewIds.id_back_button).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.id_Lyt_Back).visibility = View.GONE
            }
            tag == R.id.id_parental_close_btn -> {
                // When the times-up screen is active, close clears that state through
                // NavigationManager and finishes without sending a result.
                if(AppState.isTimesUpScreenCalled){
                    NavigationManager.getInstance().setTimeUpActivity(this,false)
                    finish()
                }else {
                    finishScreen(Activity.RESULT_CANCELED)
                }
            }
            // The dialog's submit comes back through onSubmitBtnClickListener.
            tag == R.id.id_forgot_pin -> {
                val dialog = ParentalControlDialog()
                dialog.setDialogListener(this)
                dialog.show(supportFragmentManager, dialog.mDialogTag)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parental_control)
        // A missing extra gives 1, which is neither 2 nor 1800 to 1803, so it takes the PIN flow
        // that turns on parent mode on a match.
        fromScreen = intent.getIntExtra("parental_screen_from", 1)
        Logger.Debug("fromScreenVal", "->$fromScreen")
        NUMBER = resources.getStringArray(R.array.parental_numbers)
        InitializeDrawable()
        SetUpView()
        setLayoutParams()
        // Runs before setAnswerParams, which builds one slot per character of this code.
        createFourDigit()
        setAnswerParams()
    }

    /**
     * Enters reset mode: the next entry is taken as a new PIN and its confirmation is compared
     * with that entry, not the saved PIN. The forgot link is hidden.
     */
    override fun onSubmitBtnClickListener() {
        passCount = 0
        reset = 1
        findViewById<CustomTextView>(ViewIds.id_info_access_txt).text = getString(R.string.parental_set_new_pin)
        findViewById<CustomTextView>(ViewIds.id_forgot_pin).visibility = View.GONE
        clearText()
    }
}

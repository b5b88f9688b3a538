/*
 * Shows a full-screen parental gate that asks a random arithmetic question and lets the caller
 * through only when the typed digits equal the answer. onViewCreated loads drawables, binds views
 * and sizes every layout from the popup background's scaled size, then posts setParentalType,
 * which picks subtraction, addition or multiplication, fills the hint with the two operands and
 * builds one digit slot per character of the answer. Digit buttons, built in rows of three, carry
 * their digit as a view tag; onClick passes it to assignValue, which fills slots left to right and
 * checks the entry once the last slot is filled. A correct entry dismisses the dialog and calls
 * SubmitListener, and a wrong one shakes and clears the slots. show and onDismiss keep an isShown
 * flag so one instance is not shown twice.
 */
package com.syvinor.nurseryrhymespro.dialog

import logging.Logger
import state.AppState
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.layout.LayoutHelper
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import java.util.Locale
import java.util.Random

class ParentalControlDialog : BaseDialogFragment(), View.OnClickListener {

    private val log: String = "ParentalControlDialog"

    //Views
    private var mDigitsList: java.util.ArrayList<String>? = null
    private var mTotalDigitsLayout: LinearLayout? = null
    private var mTotalLockerLayout: RelativeLayout? = null
    private var mEnterTxtLayout: RelativeLayout? = null
    private var mRootView: View? = null
    private var mDialogListener: SubmitListener? = null
    private var mBgViewsLyt: RelativeLayout? = null
    private var mBgViewsImg: ImageView? = null
    private var mGrownUpsLayout: LinearLayout? = null
    private var mAccessInfoTxtLayout: LinearLayout? = null
    private var mHintTxt: CustomTextView? = null
    /**
     * Expected answer as a decimal string, set by setParentalType; its length sets how many slots
     * setAnswerParams builds, so it can hold two or three digits.
     */
    private var mFourDigit: String? = null
    private var mEnterTxtInnerLyt: LinearLayout? = null
    /**
     * One text view per answer slot, in on-screen order; rebuilt by setAnswerParams each time a
     * new question is set.
     */
    private val mEditText: java.util.ArrayList<CustomTextView> = java.util.ArrayList()
    /**
     * Index of the next slot to fill. It stays on the last index while the full entry is checked,
     * so it never goes past mEditText.size - 1.
     */
    private var mCount: Int = 0
    /**
     * Digits typed so far, kept in step with the filled slots and compared with mFourDigit once
     * the last slot is written.
     */
    private var combine: String = ""
    private var mFromScreenCode: Int = 0
    private var mTotalDigitsInnerLayout: LinearLayout? = null
    private var mAccessText: CustomTextView? = null
    private var mForgotPin: CustomTextView? = null
    private var mDeleteDigitsDrawable: Drawable? = null
    private val mHandler = Handler()
    /**
     * Inner slot-row width and enter-box height, computed in setEnterTextLayoutParam and read
     * later by setAnswerParams, so layout must run before a question is built.
     */
    private var mEnterInnerTxtLytWidth = 0
    private var mEnterTxtLytHeight = 0
    private var mViewsBgHeight = 0
    private var mViewsBgWidth: Int = 0
    private var mCloseBtn: ImageButton? = null
    private var mParentBackBtn: ImageView? = null
    private var mFullBgDrawable: Drawable? = null
    /**
     * Vertical space left above and below the scaled popup, clamped at 0; half of it is used as
     * the grown-ups header margin.
     */
    private var mRemainHeight: Int = 0
    /**
     * Operands shown in the hint, written by getAnswerValue as a side effect before the answer is
     * returned.
     */
    private var xRandomValue: Int = 0
    private var yRandomValue: Int = 0
    /**
     * Question kind: 1 subtraction, 2 addition, 3 multiplication, as handled in setParentalType
     * and getAnswerValue.
     */
    private var mType: Int = 0
    private var numberList: Array<String>? = null

    var mDialogTag: String = "ParentalControlDialog"
    /**
     * Guards show against a second call while this dialog is already showing; cleared in
     * onDismiss.
     */
    private var isShown: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle has to run in onCreate, before the dialog is built, for the no-frame
        // full-screen theme to apply.
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.FullScreenThemeDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.parentlcontrol_popup, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        numberList = resources.getStringArray(R.array.numbers)

        // Order matters: setUpView reads mFullBgDrawable, and setLayoutParams needs both the views
        // bound and the mViewsBg sizes computed here.
        initializeDrawable()
        setUpView()
        setLayoutParams()
        // Runs after a 10 ms delay on the main thread; setParentalType then reads the enter-box
        // sizes that setLayoutParams has just set, and mType is chosen before getAnswerValue reads
        // it.
        mHandler.postDelayed({
            mType = type
            setParentalType()
        }, 10)


        // The back key is consumed and closes the dialog the same way as the close button; other
        // keys pass through.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setFinishScreen()
                true
            } else {
                false
            }
        }
    }

    /**
     * Digit entry. A press that fills the last slot triggers the check. Example: answer "56",
     * press 5 fills slot 0 and moves mCount to 1; press 6 writes slot 1, combine becomes "56",
     * which matches, so the dialog closes and the listener fires.
     */
    private fun assignValue(value: String) {
        // Empty tags add nothing and do not move mCount.
        if (value.length == 0) {
            return
        }
        if (mCount >= mEditText.size - 1) {
            mEditText[mCount].text = value
            combine += value
            // Both sides are trimmed, so only the digit characters decide the match.
            if (mFourDigit!!.trim() == combine.trim()) {
                setFinishScreen()
                // The listener is called right away, while the dismiss itself runs 20 ms later
                // through setFinishScreen, and setDialogListener has to have been called first.
                mDialogListener!!.onSubmitBtnClickListener()
            } else {
                mEnterTxtInnerLyt!!.startAnimation(
                    AnimationUtils.loadAnimation(
                        activity,
                        R.anim.shake
                    )
                )
                // On a wrong entry the slots are wiped after 50 ms, and mCount and combine reset
                // so the next press starts at slot 0.
                clearText()
            }
        } else {
            mEditText[mCount].text = value
            mCount++
            combine += value.trim()
        }

    }

    private fun clearText() {
        // Deferred by 50 ms so the last digit is visible briefly while the shake starts.
        Handler().postDelayed({
            for (mEditTextView in mEditText) {
                mEditTextView.text = ""
            }
            mCount = 0
            combine = ""
        }, 50)
    }

    private fun clearTextsOnClickDelete() {

        // Removes only the most recently filled slot and the last character of combine; with
        // nothing typed it does nothing.
        if (mCount > 0 && mEditText[mCount - 1].length() > 0) {
            mEditText[mCount - 1].text = ""
            mCount--
            combine = combine.substring(0, combine.length - 1)
        }
    }

    /**
     * Scales the popup background to the screen while keeping its aspect ratio, and the other
     * layout methods size themselves from the results.
     */
    private fun initializeDrawable() {
        mFullBgDrawable =
            activity?.let { ContextCompat.getDrawable(it, R.drawable.g_tile_purple) }
        val mViewsBgDrawable =
            activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.popup_notification
                )
            }
        mDeleteDigitsDrawable =
            activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.btn_backspace_normal
                )
            }

        // When the device ratio is above the default, the popup fills the screen height and its
        // width follows the drawable's aspect; otherwise it fills the width. Example: Height 1080
        // with an 800x600 drawable gives width 1080 / 600 * 800 = 1440.
        if (DeviceConfig.mDefaultRatio < DeviceConfig.DeviceRatio) {
            mViewsBgHeight = DeviceConfig.Height
            mViewsBgWidth =
                (mViewsBgHeight.toFloat() / (mViewsBgDrawable?.intrinsicHeight ?: 0) * mViewsBgDrawable!!.intrinsicWidth).toInt()
        } else {
            mViewsBgWidth = DeviceConfig.Width
            mViewsBgHeight =
                (mViewsBgWidth.toFloat() / (mViewsBgDrawable?.intrinsicWidth ?: 0) * mViewsBgDrawable!!.intrinsicHeight).toInt()
        }
        // Whatever height the popup leaves unused is kept, and it becomes 0 if the popup is taller
        // than the screen.
        mRemainHeight = DeviceConfig.Height - mViewsBgHeight
        if (mRemainHeight < 0) {
            mRemainHeight = 0
        }
    }

    /**
     * Sizes the hint and info texts from the popup height, for example a popup 600 px tall gets a
     * hint at 30 px and the forgot-PIN link at 24 px.
     */
    private fun setAccessInfoLayoutParam() {

        LayoutHelper.setRelativeParams(
            mAccessInfoTxtLayout!!,
            (mViewsBgWidth / 2.05f).toInt(), (mViewsBgHeight / 3f).toInt()
        )

        mHintTxt!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewsBgHeight * 0.05f)
        mForgotPin!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewsBgHeight * 0.04f)

        LayoutHelper.setLinearLayoutParams(
            mHintTxt!!,
            0,
            (mViewsBgHeight / 3f).toInt()/ 2,
            0,
            (mViewsBgHeight / 3f / 20f).toInt()
        )

        mHintTxt!!.setPadding(
            (mViewsBgWidth * .02).toInt(),
            0,
            (mViewsBgWidth * .02).toInt(),
            0
        )
        // Screens with a ratio under 1.5 use the auto-sizing text call, and wider ones get a fixed
        // size.
        if (DeviceConfig.DeviceRatio < 1.50) {
            mAccessText?.setAutoTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (((mViewsBgHeight / 4f) * 0.25f).toInt()).toFloat()
            )
        } else
            mAccessText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mViewsBgHeight / 3f * 0.15f).toInt().toFloat())
        // For screen codes 1800, 1801 and 1802 from setFromScreen, the hint is hidden and the info
        // text depends on whether a parent-mode PIN exists. setFromScreen must be called before
        // the view is created for this to apply.
        if ( mFromScreenCode == 1800 || mFromScreenCode == 1802 || mFromScreenCode == 1801) {
            mHintTxt!!.setVisibility(View.GONE)
            if (ActiveUserType.isParentModePinExist()){
                // The underline flag is added to the existing paint flags so other flags are kept.
                mForgotPin!!.setPaintFlags(mForgotPin!!.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
                mAccessText!!.text = getString(R.string.txt_parental_info1_pixi_planet)
                mForgotPin!!.setVisibility(View.VISIBLE)
            }else{
                mAccessText!!.text = getString(R.string.txt_pixi_planet_parental_info)
                mForgotPin!!.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Rebuilds the answer slots: one vertical column per answer character, each with a text view
     * and an underline image.
     */
    private fun setAnswerParams() {

        /*
        * Get the Char[] for the value
        * */

        val mAns: CharArray = mFourDigit!!.toCharArray()
        // Old slots are removed and entry state reset, because a new question can have a different
        // number of digits.
        if (mEnterTxtInnerLyt!!.childCount > 0) {
            mEnterTxtInnerLyt!!.removeAllViews()
        }


        Logger.debug(log, "setParentalType mAns:" + mAns.size)


        var mLinearLay: LinearLayout
        mCount = 0
        combine = ""
        if (mEditText.isNotEmpty()) {
            mEditText.clear()
        }
        for (i in mAns.indices) {
            mLinearLay = LinearLayout(activity)
            mEnterTxtInnerLyt!!.addView(mLinearLay)
            mLinearLay.orientation = LinearLayout.VERTICAL
            mLinearLay.gravity = Gravity.CENTER

            // Each column is one seventh of the inner row width, with 4 % side margins, and is as
            // tall as the inner row.
            LayoutHelper.setLinearLayoutParams(
               mLinearLay,
               (mEnterInnerTxtLytWidth / 7f).toInt(),
               (mEnterTxtLytHeight / 3.19f).toInt(),
               (mEnterInnerTxtLytWidth.toFloat() * .04f).toInt(),
               0,
              (mEnterInnerTxtLytWidth * .04f).toInt()
            )

            val mAnsTex = CustomTextView(activity)
            activity?.also {
                mAnsTex.setTextColor(it.resources.getColor(R.color.white))
            }
            // Slot text is 60 % of the row height, with the row height being the enter-box height
            // / 3.19.
            mAnsTex.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mEnterTxtLytHeight / 3.19f) * 0.6f)
            mLinearLay.addView(mAnsTex)
            LayoutHelper.setLinearLayoutParams(
                mAnsTex,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mEditText.add(mAnsTex)

            val mImgSeperator = ImageView(activity)
            mLinearLay.addView(mImgSeperator)
            LayoutHelper.setLinearLayoutParams(
                mImgSeperator,
                (mEnterInnerTxtLytWidth.toFloat() / 3f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0,
                0,
                0,
                0,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
            val mSepDrawable =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.n_underline) }

            mImgSeperator.setImageDrawable(mSepDrawable)
        }
    }

    /**
     * Close button height equals LayoutHelper.iconSize(), and its width follows the drawable's
     * aspect ratio. Example: icon size 100 with a 120x150 drawable gives width 80.
     */
    private fun setCloseButtonLayoutParam() {
        val mCloseBtnDrawable = ResourcesCompat.getDrawable(
            AppController.getInstance().resources,
            R.drawable.ic_parental_close,
            null
        )
     val iconSize= LayoutHelper.iconSize()
      val mCloseBtnLayoutWidth: Int =  ( (iconSize / AppUtils.setDrawableHeight(mCloseBtnDrawable).toFloat()) * AppUtils.setDrawableWidth(mCloseBtnDrawable)).toInt()

        LayoutHelper.setRelativeParams(
            mCloseBtn!!,
            mCloseBtnLayoutWidth,
            iconSize,
            0,
            (iconSize * 0.1).toInt(),
            (iconSize * 0.1).toInt(),
            0
        )
    }

    private fun setEnterTextLayoutParam() {


        /*
        * Set the layout params for the Enter text layout
        * */
        val mEnterTxtLytWidth = (mViewsBgWidth / 2.05f).toInt()

        /*
        * Enter text layout should have 31% of the main background
        * */
        mEnterTxtLytHeight = (mViewsBgHeight / 3.21f).toInt()


        LayoutHelper.setRelativeParams(
            mEnterTxtLayout!!,
            mEnterTxtLytWidth, mEnterTxtLytHeight
        )
        /*
        * Set the Inner layout params for the Enter text layout
        * */
        mEnterInnerTxtLytWidth = (mEnterTxtLytWidth.toFloat() / 2.19f).toInt()

        LayoutHelper.setRelativeParams(
            mEnterTxtInnerLyt!!,
             mEnterInnerTxtLytWidth,
            (mEnterTxtLytHeight / 3.19f).toInt(), (mEnterTxtLytWidth.toFloat() / 4.52f).toInt()
        ,((mEnterTxtLytHeight - (mEnterTxtLytHeight /3.19f).toInt() )/2.1f).toInt())

        /*
        * Set the layout params for the delete button
        * */
        val mEraseBtnLayoutWidth = (mEnterTxtLytWidth.toFloat() / 8.81f).toInt()

        /*
        * finding the height value using the ratio
        * */
        val mEraseBtnLayoutHeight =
            (mEraseBtnLayoutWidth.toFloat() / mDeleteDigitsDrawable!!.intrinsicWidth * mDeleteDigitsDrawable!!.intrinsicHeight).toInt()

        // Horizontal offset of the erase button inside the enter box, placed to the right of the
        // slot row.
        val margin = ((mEnterTxtLytWidth.toFloat() / 1.48f) + (mEraseBtnLayoutWidth.toFloat() / 2.4f).toInt()).toInt()
        // Child index 1 of the enter box is taken as the erase button, with its height derived
        // from the backspace drawable's aspect ratio.
        LayoutHelper.setRelativeParams(
            mEnterTxtLayout!!.getChildAt(1),
          mEraseBtnLayoutWidth,  mEraseBtnLayoutHeight,margin,
            ((mEnterTxtLytHeight - mEraseBtnLayoutHeight) / 2.25f).toInt()
        )

    }

    /**
     * Dismiss runs 20 ms later on the main thread; every close path (back key, close, back button,
     * correct answer) goes through here.
     */
    private fun setFinishScreen() {
        Handler().postDelayed({
            dismiss()

            Logger.debug(
                log,
                "test parental control Activity test id_parental_close_btn "
            )
        }, 20)
    }

    private fun setGrownupsLayoutParam() {

        // Header height is popup height / 4.37, offset down by half the unused screen height so it
        // sits in that gap.
        val mGrownUpLytHeight = (mViewsBgHeight / 4.37f).toInt()

        LayoutHelper.setRelativeParams(
            mGrownUpsLayout!!,
            (mViewsBgWidth * 0.8f).toInt(), mGrownUpLytHeight,0,(mRemainHeight/2f).toInt()
        )

        val mGrownUpsAdultTxt: CustomTextView = mRootView!!.findViewById(R.id.adult_txt)
        mGrownUpsAdultTxt.text = getString(R.string.str_grown_ups_only)

        if ( mFromScreenCode== 1800 || mFromScreenCode== 1802 || mFromScreenCode== 1801) {
            mGrownUpsAdultTxt.text = getString(R.string.str_grown_ups_only)
        }

        val mUserNameTxt: CustomTextView = mRootView!!.findViewById(R.id.username_txt)

        val mTxtWidth = (mViewsBgWidth * 0.8f).toInt()
        val mTxtHeight = (mGrownUpLytHeight / 2.5f).toInt()

        LayoutHelper.setLinearLayoutParams(
         mUserNameTxt,
            mTxtWidth, mTxtHeight
        )
        mUserNameTxt.setAutoTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (mGrownUpLytHeight * 0.35f).toInt().toFloat()
        )

        LayoutHelper.setLinearLayoutParams(
            mGrownUpsAdultTxt,
            0, mTxtHeight
        )

        mGrownUpsAdultTxt.setAutoTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (mGrownUpLytHeight * 0.3f).toInt().toFloat()
        )
        mGrownUpsAdultTxt.setVisibility(View.VISIBLE)
    }

    /**
     * Order matters only for the shared fields: everything reads mViewsBgWidth and mViewsBgHeight,
     * and setEnterTextLayoutParam must run before setAnswerParams is called.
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

    private fun setNumberButtonsParam() {
        //Receiving the fix width and height for the axact setting
        val mBtnWidth = ((mViewsBgWidth / 4.54f) / 3f).toInt()


        var mLayOut: LinearLayout? = null
        for (i in mDigitsList!!.indices) {
            // A new horizontal row starts every three digits, so ten digits make rows 1-2-3,
            // 4-5-6, 7-8-9 and 0.
            if (i % 3 == 0) {
                mLayOut = LinearLayout(activity)
                mLayOut?.orientation = LinearLayout.HORIZONTAL
                mLayOut?.gravity = Gravity.CENTER
                mTotalDigitsInnerLayout!!.addView(mLayOut)
                LayoutHelper.setLinearLayoutParams(
                   mLayOut,
                    mBtnWidth * 3,mBtnWidth
                )
            }

            val mLayOutBg = RelativeLayout(activity)
            mLayOutBg.background = ResourcesCompat.getDrawable(
                AppController.getInstance().resources, R.drawable.par_wn_bg, null
            )
            if (mLayOut != null) {
                mLayOut.addView(mLayOutBg)
                LayoutHelper.setLinearLayoutParams(
                    mLayOutBg,
                    (mBtnWidth.toFloat() * .8f).toInt(), (mBtnWidth.toFloat() * .8f).toInt()
                    , (mBtnWidth.toFloat() * .09f).toInt() , (mBtnWidth.toFloat() * .09f).toInt() , (mBtnWidth.toFloat() * .09f).toInt() , (mBtnWidth.toFloat() * .09f).toInt()
                )
            }

            mLayOutBg.setOnClickListener(this)
            // The tag carries the digit; onClick treats any clicked view with a tag as a digit
            // press.
            mLayOutBg.tag = mDigitsList!![i]

            val mBtnNumber = CustomTextView(activity)
            mBtnNumber.text = mDigitsList!![i]
            mBtnNumber.setTextColor(Color.WHITE)
            mBtnNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnWidth * 0.4f)
            mLayOutBg.addView(mBtnNumber)
            LayoutHelper.setRelativeLayoutParams(
                mBtnNumber,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                , 0,0,0,0
                ,RelativeLayout.CENTER_IN_PARENT
            )
        }
    }

    private fun setParentBackButtonLayoutParam() {
        LayoutHelper.backBtnParams(
            mParentBackBtn
        )
    }

    private fun setParentalControlBgParam() {

        /*
        * Set the layout params
        * */
        LayoutHelper.setRelativeParams(
            mBgViewsLyt!!,
            mViewsBgWidth, mViewsBgHeight
        )

        // Keypad area is placed by fixed fractions of the popup size, with the inner grid kept a
        // little smaller than the outer area.
        LayoutHelper.setRelativeParams(
            mTotalDigitsLayout!!,
            (mViewsBgWidth / 3.69f).toInt(), (mViewsBgHeight / 1.74f).toInt(),
            (mViewsBgWidth / 1.64f).toInt(), (mViewsBgHeight / 3.76f).toInt()
        )

        LayoutHelper.setLinearLayoutParams(
            mTotalDigitsInnerLayout!!,
            (mViewsBgWidth / 4.54f).toInt(), (mViewsBgHeight / 1.91f).toInt(),
           ((mViewsBgWidth / 3.69f) / 13.19f).toInt(), ((mViewsBgHeight / 1.74f) / 21.37f).toInt()
        )
    }

    /**
     * Builds a new question. The ranges are subtraction from operands 3 to 10 (scaled) under 100,
     * addition from 100 to 200 under 200, and multiplication from 4 to 10 under 100.
     */
    private fun setParentalType() {


        when (mType) {

            1 -> {
                mFourDigit = getAnswerValue(3, 10, 100).toString()
                mHintTxt!!.setText(R.string.tell_grown_ups_type_cal)
            }
            2 -> {
                mFourDigit = getAnswerValue(5, 100, 200).toString()
                mHintTxt!!.setText(R.string.tell_grown_ups_type_add)
            }
            3 -> {
                mFourDigit = getAnswerValue(4, 10, 100).toString()
                mHintTxt!!.setText(R.string.tell_grown_ups_type_mul)
            }
        }

        Logger.debug(log, "setParentalType:" + mFourDigit)

        // The hint string resource is used as a format pattern, with the two operands as
        // arguments; Locale.ENGLISH fixes the digit style.
        val str = String.format(
            Locale.ENGLISH,
            mHintTxt!!.text.toString(),
            xRandomValue,
            yRandomValue
        )

        mHintTxt!!.text = str

        // Slots are rebuilt last, so their count matches the new answer's length.
        setAnswerParams()
    }

    private fun setTotalLockerLayoutParam() {
        //Locker Layout Width & Height Apply
        LayoutHelper.setRelativeParams(
            mTotalLockerLayout!!,
            (mViewsBgWidth / 2.04f).toInt(), (mViewsBgHeight / 1.55f).toInt(),
            (mViewsBgWidth / 8.24f).toInt(),(mViewsBgHeight / 4.35f).toInt()
        )

    }

    private fun setUpView() {
        mTotalDigitsLayout = mRootView!!.findViewById(R.id.total_digits_layout)
        mTotalLockerLayout = mRootView!!.findViewById(R.id.total_lock_layout)
        mEnterTxtLayout = mRootView!!.findViewById(R.id.enter_txt_layout)

        mRootView!!.findViewById<View>(R.id.erase).setOnClickListener(this)
        mRootView!!.findViewById<View>(R.id.id_parental_close_btn).setOnClickListener(this)
        mRootView!!.findViewById<View>(R.id.id_parental_back_btn).setOnClickListener(this)
        mRootView!!.findViewById<View>(R.id.total_parental_layout).background = mFullBgDrawable
        mBgViewsImg = mRootView!!.findViewById(R.id.bg_views)
        mBgViewsImg!!.background =
            activity?.let { ContextCompat.getDrawable(it, R.drawable.popup_notification) }
        mBgViewsLyt = mRootView!!.findViewById(R.id.bg_views_layout)
        mBgViewsLyt!!.background =
            activity?.let { ContextCompat.getDrawable(it, R.drawable.popup_notification) }
        mGrownUpsLayout = mRootView!!.findViewById(R.id.grown_ups_layout)
        mAccessInfoTxtLayout = mRootView!!.findViewById(R.id.access_info_txt_layout)
        mHintTxt = mRootView!!.findViewById(R.id.hint_txt)
        mEnterTxtInnerLyt = mRootView!!.findViewById(R.id.enter_text_linear_layout)
        mTotalDigitsInnerLayout = mRootView!!.findViewById(R.id.total_digits_linear_layout)
        mAccessText = mRootView!!.findViewById(R.id.access_text)
        mForgotPin = mRootView!!.findViewById(R.id.txt_forgot_pin)
        mForgotPin!!.setOnClickListener(this)

        mCloseBtn = mRootView!!.findViewById(R.id.id_parental_close_btn)
        mParentBackBtn = mRootView!!.findViewById(R.id.id_parental_back_btn)
        if (mDigitsList == null) {
            mDigitsList = ArrayList()
        }
        mDigitsList!!.clear()
        mDigitsList!!.add("1")
        mDigitsList!!.add("2")
        mDigitsList!!.add("3")
        mDigitsList!!.add("4")
        mDigitsList!!.add("5")
        mDigitsList!!.add("6")
        mDigitsList!!.add("7")
        mDigitsList!!.add("8")
        mDigitsList!!.add("9")
        mDigitsList!!.add("0")
    }

    override fun onClick(v: View) {
        // Back button gets its own sound; every other click plays the pop sound, including digit
        // presses.
        SoundManager.playSound(if (v.id == R.id.id_parental_back_btn) R.raw.gs_14_back else R.raw.gs_16_pop_click)
        if (v.tag != null) {
            assignValue(v.tag.toString())
        }

        when (v.id) {
            R.id.erase -> clearTextsOnClickDelete()
            R.id.id_parental_close_btn -> {
                Logger.debug(
                    "Navigation manager",
                    "ConstantData.isTimesUpScreenCalled Parent " + AppState.isTimesUpScreenCalled
                )
                setFinishScreen()
            }
            R.id.txt_forgot_pin -> {
                // Forgot PIN draws a new question kind and new operands, which also clears any
                // digits typed.
                mType = type
                setParentalType()
            }

            R.id.id_parental_back_btn -> setFinishScreen()
        }
    }

    fun setDialogListener(mDialogListener: SubmitListener) {
        this.mDialogListener = mDialogListener
    }

    fun setFromScreen(mFromScreenCode:Int){
        this.mFromScreenCode=mFromScreenCode
    }

    override fun onStart() {
        try {
            // Window animations are turned off before super.onStart shows the window; afterwards
            // the background is made transparent, outside taps and back cannot cancel it, and it
            // fills the screen. Any exception here is printed and ignored.
            dialog?.window!!.setWindowAnimations(0)
            super.onStart()
            dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setCancelable(false)
            if (dialog != null) {
                dialog?.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws a fresh value 1, 2 or 3 on every read, so each read can give a different question
     * kind.
     */
    private val type: Int
        get() = Random().nextInt(3) + 1

    private fun getAnswerValue(
        first_boundary: Int,
        second_boundary: Int,
        answer_limit: Int
    ): Int {

        // Both operands are picked between first_boundary and second_boundary
        val random = Random()
        // Both operands are drawn from the inclusive range first_boundary to second_boundary, for
        // example 3 to 10 for type 1.
        xRandomValue = random.nextInt(second_boundary - first_boundary + 1) + first_boundary
        yRandomValue = random.nextInt(second_boundary - first_boundary + 1) + first_boundary
        // For subtraction the minuend is x * 10 and the subtrahend is 5 * b with b in
        // first_boundary..x, so the result is at least 5x and always positive. Example: x = 7, b =
        // 4 gives 70 - 20 = 50.
        if (mType == 1) {
            // Subtraction: scale the operands so the answer always stays positive
            val subtrahendBase = random.nextInt(xRandomValue - first_boundary + 1) + first_boundary
            xRandomValue *= 10
            yRandomValue = subtrahendBase * 5
        }

        val answer: Int = when (mType) {
            1 ->
                //this is generating the substration
                xRandomValue - yRandomValue
            2 -> xRandomValue + yRandomValue
            3 -> xRandomValue * yRandomValue
            else -> 0
        }

        // Answers at or above the limit are redrawn by calling again, for example 10 * 10 = 100
        // for multiplication or 100 + 100 = 200 for addition; each retry also overwrites both
        // operands.
        return if (answer < answer_limit) {
            answer
        } else getAnswerValue(first_boundary, second_boundary, answer_limit)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

    /**
     * A repeat call while shown does nothing. If super.show throws, the error is printed and
     * isShown stays false, so a later call can try again.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (isShown) return
        try {
            super.show(manager, tag)
            isShown = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /*
* Dialog call back
* */
    interface SubmitListener {
        /**
         * Called once the typed digits match the answer, before the delayed dismiss runs.
         */
        fun onSubmitBtnClickListener()
    }
}

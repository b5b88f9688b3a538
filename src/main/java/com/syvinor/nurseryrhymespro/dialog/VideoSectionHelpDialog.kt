/*
 * Shows a help screen over the video section. In onViewCreated it sizes and places a help image
 * and a Got button from the device dimensions, registers the image with AppDataStore, and lays a
 * HelpOverlayView carrying the help text over the root layout. A tap on the image, a tap on the
 * tempView view, or the overlay's own callback each end in the host activity's
 * onDoAfterHelpScreen. The host is captured in onAttach, so it must implement
 * VideoSectionHelpCallback before the view is created and any tap arrives.
 */
package com.syvinor.nurseryrhymespro.dialog

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.HelpOverlayView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import app.layout.LayoutHelper
import listener.ButtonClickListener
import listener.HelpScreenListener
import logging.Logger
import app.resources.ViewIds

class VideoSectionHelpDialog : BaseFragment2(),
    ButtonClickListener, HelpScreenListener {

    /**
     * Set in onAttach from the host context; reading it before attach throws because it is
     * lateinit.
     */
    lateinit var callBack: VideoSectionHelpCallback

    /**
     * Rebuilt on every read as a one-element list holding the help text, or null when the fragment
     * has no activity.
     */
    private val helpContent: ArrayList<String?>
        private get() = arrayListOf(
            activity?.resources?.getString(R.string.help_content_for_video_section)
        )

    /**
     * Ignores every button id, including the Got button that registers this class as its listener;
     * leaving the screen goes through the tap handlers and mDoAfterHelpScreen instead.
     */
    override fun onButtonClick(id: Int) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.dialog_video_section_help,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceWidth = DeviceConfig.Width
        val deviceHeight = DeviceConfig.Height
        // The help image is 1/1.8 of the screen width with a 2.42:1 aspect and is centred
        // horizontally; on 1920x1080 this gives 1066x440 at x 427.
        val mHelpViewWidth: Int = (deviceWidth / 1.80f).toInt()
        val mHelpViewHeight: Int = (mHelpViewWidth / 2.42f).toInt()
        val x: Int = ((deviceWidth - mHelpViewWidth) / 2.0f).toInt()
        // The vertical offset is the centred top scaled by 0.65, so the image sits higher than
        // centre: (1080 - 440) / 2 = 320, and 320 times 0.65 gives 208.
        val y: Int = (((deviceHeight - mHelpViewHeight) / 2.0f).toInt() * 0.65f).toInt()
        LayoutHelper.initParams(
            requireView().findViewById<ImageView>(
                ViewIds.id_video_help
            ), mHelpViewWidth, mHelpViewHeight, x, y
        )
        val mDrawable: Drawable? = ResourcesCompat.getDrawable(
            AppController.getInstance().resources,
            R.drawable.btn_got_video_section_help, null
        )
        // The Got button is a seventh of the screen width (274 px on 1920) and takes its height
        // from the drawable's aspect. If the drawable is missing, both sizes fall back to 0, the
        // expression evaluates to NaN and the height becomes 0.
        val mGotButtonWidth: Int = (deviceWidth / 7.0f).toInt()
        var mGotButtonHeight: Int = (mGotButtonWidth /
            (mDrawable?.intrinsicWidth ?: 0).toFloat() * (mDrawable?.intrinsicHeight ?: 0)).toInt()
        val mCustomButtonView: CustomButtonView =
            requireView().findViewById<CustomButtonView>((ViewIds.id_got_id))
        // The label size is 45% of the button height, so a 109 px tall button gets 49 px text.
        mCustomButtonView.setAttributes(
            activity,
            mGotButtonWidth, mGotButtonHeight, this,
            activity?.resources?.getString(R.string.got), R.array.btn_primary_states,
            (mGotButtonHeight * 0.45f).toInt().toFloat()
        )
        // Assumes the label TextView is the button's second child; the cast fails if it is not.
        val mTextView: View = requireView().findViewById<CustomButtonView>(ViewIds.id_got_id).getChildAt(1)
        val mGotTextWidth: Int = AppUtils.getWidthOfText(
            mTextView as TextView, resources.getString(R.string.got)
        )
        // Widen the button to the label when the text does not fit
        if (mGotTextWidth > mGotButtonWidth) {
            // The height is recomputed from button_bg's aspect at the label's width, and the text
            // is fitted with 25% of that new height passed to getFitTextSize.
            val mButtonDrawable: Drawable? = ResourcesCompat.getDrawable(
                AppController.getInstance().resources, R.drawable.button_bg, null
            )
            val mButtonWidth: Int = mGotTextWidth
            mGotButtonHeight = (mButtonWidth / (mButtonDrawable?.intrinsicWidth ?: 0).toFloat() *
                (mButtonDrawable?.intrinsicHeight ?: 0)).toInt()
            val mTextSize: Float = AppUtils.getFitTextSize(
                TextPaint(Paint.ANTI_ALIAS_FLAG), mButtonWidth.toFloat(),
                resources.getString(R.string.got),
                (mGotButtonHeight * 0.25f).toInt()
            )
            requireView().findViewById<CustomButtonView>(ViewIds.id_got_id)
                .setViewParams(
                    mGotTextWidth, mGotButtonHeight,
                    R.color.button_text_color, mTextSize.toInt()
                )
        }
        // Passes zeros for the first three values and a quarter of the final button height for the
        // last, using whichever height the branch above left.
        LayoutHelper.initParams(
            requireView().findViewById<CustomButtonView>(ViewIds.id_got_id),
            0, 0, 0,
            mGotButtonHeight / 4
        )
        // Stores the image at index 0 so that getmHelpView, read on the next line, hands it to the
        // overlay.
        AppDataStore.getInstance().addHelpView(0, requireView().findViewById<ImageView>(ViewIds.id_video_help))
        val mHelpOverlayView = HelpOverlayView(
            activity, AppDataStore.getInstance().getmHelpView(), this,
            helpContent
        )
        requireView().findViewById<RelativeLayout>(ViewIds.id_rootView).addView(mHelpOverlayView)
        Logger.logInfo("onViewCreated", "mHelp.height " + mHelpOverlayView.height)
        // Both the tempView view and the help image close the screen through the host callback.
        requireView().findViewById<View>(ViewIds.tempView).setOnClickListener {
           callBack.onDoAfterHelpScreen()
        }
        requireView().findViewById<ImageView>(ViewIds.id_video_help).setOnClickListener {
            callBack.onDoAfterHelpScreen()
        }
        // Raises the image above its siblings in drawing order, after the overlay has been added.
        requireView().findViewById<ImageView>(ViewIds.id_video_help).bringToFront()
    }

    /**
     * Called by the overlay through HelpScreenListener; it forwards to the host just like the tap
     * handlers.
     */
    override fun mDoAfterHelpScreen() {
       callBack.onDoAfterHelpScreen()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement VideoSectionHelpCallback.
        callBack = context as VideoSectionHelpCallback
    }


    interface VideoSectionHelpCallback {
        fun onDoAfterHelpScreen()
    }

    companion object {
        val TAG: String = "VideoSectionHelpDialog"
    }
}

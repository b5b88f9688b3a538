/*
 * Shows a promotional image in a borderless full-screen dialog and reports the user's choice to
 * the host. setImage takes the image name from the custom ad details in CustomAdHolder, loads it
 * into the GlideImageView and registers this dialog as its image callback. imgWidth later sizes
 * the frame from the loaded drawable and reveals the panel. Image taps and onButtonClick report
 * true to the PromotionListener, the close icon reports false, and each then dismisses the dialog.
 */
package com.syvinor.nurseryrhymespro.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.layout.LayoutHelper
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.utility.CustomAdHolder
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import logging.Logger
import listener.ButtonClickListener

class PromotionDialog : BaseDialogFragment(), View.OnClickListener, ButtonClickListener,
    GlideImageView.ImageCallback {

    /**
     * Holds the host context after onAttach; calls go through ?., so a null listener only skips
     * the report.
     */
    private var callBackListener: PromotionListener? = null
    private var isSpotifyAdFlag: Int = 0
    private var hostActivity: Activity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement PromotionListener.
        callBackListener = context as PromotionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the borderless PromotionDialogTheme style before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PromotionDialogTheme)
        hostActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.promotion_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setImage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // #80000000 is black at alpha 0x80, about half opaque; with MATCH_PARENT in both
        // directions the dimmed window covers the screen.
        dialog?.setCancelable(true)
        dialog?.window?.setWindowAnimations(0)
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.parseColor(
                    "#80000000"
                )
            )
        )
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    fun setImage() {
        var mUrl: String? = null
        // Null when CustomAdHolder holds no ad details, in which case null is what gets passed to
        // load.
        mUrl = getImageFromServer()
        Logger.debug("dfdsfsf", ">>mUrl $mUrl")
        // The callback is registered before load so that imgWidth can follow the image as soon as
        // it arrives.
        requireView().findViewById<GlideImageView>(ViewIds.frame)?.callBack(this)
        requireView().findViewById<GlideImageView>(ViewIds.frame)?.load(mUrl)
        requireView().findViewById<GlideImageView>(ViewIds.frame)?.setOnClickListener(this)

        requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.setOnClickListener(this)

        (requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The close icon is 70% of LayoutHelper.iconSize() on each side.
            width = (LayoutHelper.iconSize() * 0.7f).toInt()
            height = (LayoutHelper.iconSize() * 0.7f).toInt()
        }
    }

    override fun onClick(view: View) {
        SoundManager.playSound(R.raw.button_click)
        when (view.id) {
            // The listener is called before dismiss is requested for both the image and the close
            // icon.
            R.id.frame -> {
                callBackListener?.OnPromotionBtnClicked(true, this)
                dialog?.dismiss()
            }

            R.id.id_close_btn -> {
                callBackListener?.OnPromotionBtnClicked(false, this)
                dialog?.dismiss()
            }
        }
    }

    /**
     * Any resId counts as a positive tap and is reported the same way as an image tap.
     */
    override fun onButtonClick(resId: Int) {
        SoundManager.playSound(R.raw.button_click)
        callBackListener?.OnPromotionBtnClicked(true, this)
        dialog?.dismiss()
    }

    interface PromotionListener {
        /**
         * downloadBtnClicked is true for the image or onButtonClick and false for the close icon.
         */
        fun OnPromotionBtnClicked(downloadBtnClicked: Boolean, mPromotionDialog: PromotionDialog)
    }

    /**
     * Fits the image to 80% of the screen height, keeping its aspect ratio. If that is wider than
     * the screen, the width is cut to 80% of it. For a 1920x1080 screen, a 1000x500 image becomes
     * 1728x864, and a 2000x500 image becomes 1536x384.
     */
    override fun imgWidth(drawable: Drawable?) {
        val drawableWidth: Float = drawable?.intrinsicWidth?.toFloat() ?: 0f
        val drawableHeight: Float = drawable?.intrinsicHeight?.toFloat() ?: 0f
        // Logs under the InAppEventDialog tag rather than this class's TAG.
        Logger.info("InAppEventDialog", "imgWidth " + drawableWidth + ", " + drawableHeight)
        // The safe cast leaves this null when the frame is not in a ConstraintLayout; sizing is
        // then skipped, but the panel is still shown.
        val layoutParams: ViewGroup.MarginLayoutParams? =
            requireView().findViewById<GlideImageView>(ViewIds.frame).layoutParams as? ConstraintLayout.LayoutParams

        val maxAllowedHeight: Int = (DeviceConfig.Height * 0.8).toInt()
        // Holds the width at 80% of the screen height, tested against the full screen width. A
        // null drawable makes it NaN, which converts to 0.
        val maxAllowedWidth: Int = (DeviceConfig.Height * 0.8 / drawableHeight
                * drawableWidth).toInt()


        if (maxAllowedWidth > DeviceConfig.Width) {
            layoutParams?.width =
                ((DeviceConfig.Width * 0.8)).toInt()
            layoutParams?.height =
                (((DeviceConfig.Width * 0.8).toInt() / drawableWidth
                        * drawableHeight)).toInt()
        } else {
            layoutParams?.height = maxAllowedHeight
            layoutParams?.width = maxAllowedWidth
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.id_kinder_app_panel).visibility =
            View.VISIBLE
    }


    /**
     * Type of the current custom ad, or null when CustomAdHolder holds no details.
     */
    private fun getGetType(): String? {
        return CustomAdHolder.INSTANCE.getCustomadDetails()?.Type
    }

    /**
     * Image name of the current custom ad, used as the value passed to load; null when no details
     * are held.
     */
    private fun getImageFromServer(): String? {
        return CustomAdHolder.INSTANCE.getCustomadDetails()?.ImageName
    }

    companion object {
        /**
         * Holds the same text as CustomAdsDialog.TAG.
         */
        val TAG = "CustomAdsDisplayDialog"
    }
}

/*
 * Shows a remote event image in a borderless full-screen dialog and reports taps on it to a
 * listener. The URL joins the thumbnail base URL from AppDataStore, a fixed folder, and the value
 * CategoryRepository returns for "ImageUrl". setImage hands that URL to the GlideImageView and
 * registers this dialog as its image callback. When imgWidth receives the drawable, it sizes the
 * frame to the screen and shows the panel. An image tap or onButtonClick reports true and the
 * close icon reports false; each then dismisses the dialog.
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
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import logging.Logger
import listener.ButtonClickListener

class InAppEventDialog : BaseDialogFragment(),View.OnClickListener,ButtonClickListener, GlideImageView.ImageCallback {


    /**
     * Set by the onAttach cast or by setCustomImage, and cleared by removeCallback; whichever ran
     * last is used, and every report goes through a null-safe call.
     */
    private var callBackListener:InAppEventListener?=null
    private var isCustomImage=false
    private var hostActivity:Activity?=null






    /**
     * onAttach assigns the listener when the dialog is attached, so a listener passed here before
     * the dialog is shown is replaced by the host context.
     */
    fun setCustomImage(isCustomImage:Boolean,callBackListener: InAppEventListener){
        this.isCustomImage=isCustomImage
        this.callBackListener=callBackListener
    }

    /**
     * Afterwards, clicks still play the sound and dismiss the dialog but report to no one.
     */
    fun removeCallback(){
        this.callBackListener=null
    }


    /**
     * With no drawable both sizes are 0, the scaled width is Infinity * 0 = NaN, which converts to
     * 0. The frame then gets 80% of the screen height and zero width.
     */
    override fun imgWidth(drawable: Drawable?) {

        val drawableWidth: Float = drawable?.intrinsicWidth?.toFloat() ?: 0f
        val drawableHeight: Float = drawable?.intrinsicHeight?.toFloat() ?: 0f
        Logger.info("InAppEventDialog", "imgWidth $drawableWidth, $drawableHeight");

        var mKinderAppViewLayoutParams: ConstraintLayout.LayoutParams?=null;
        // Sizing is applied only when the frame sits in a ConstraintLayout; otherwise the params
        // stay null and only the panel is revealed.
        if(requireView().findViewById<GlideImageView>(ViewIds.frame).layoutParams is ConstraintLayout.LayoutParams){
            mKinderAppViewLayoutParams=requireView().findViewById<GlideImageView>(ViewIds.frame).layoutParams as ConstraintLayout.LayoutParams
        }

        var mMaxWidth: Int = DeviceConfig.Width;
        var mMaxHeight: Int = (DeviceConfig.Height * 0.8).toInt()

        // The width the image would have at 80% of the screen height: an 800x600 image on a 1080
        // px high screen gives 864 / 600 * 800 = 1152.
        var mFactorWidth: Int = ((DeviceConfig.Height * 0.8 / drawableHeight) * drawableWidth).toInt()

        if (mFactorWidth>mMaxWidth){
            // Too wide for the screen: the width is cut to 80% of the screen width and the height
            // follows by aspect. For example, on a 1920 px wide screen a 2000x500 image ends up 1536x384.
            mKinderAppViewLayoutParams?.width = (mMaxWidth * 0.8).toInt();
            mKinderAppViewLayoutParams?.height = (((mMaxWidth * 0.8).toInt() / drawableWidth) * drawableHeight).toInt()
        } else {
            // The image fits, so it takes 80% of the screen height and the matching width,
            // 1152x864 in that example.
            mKinderAppViewLayoutParams?.height = mMaxHeight;
            mKinderAppViewLayoutParams?.width = mFactorWidth;
        }

        // The panel is shown once the image has arrived, whether or not sizing was applied.
        requireView().findViewById<ConstraintLayout>(ViewIds.id_kinder_app_panel).visibility=View.VISIBLE
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement InAppEventListener.
        callBackListener=context as InAppEventListener

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets a borderless style with PromotionDialogTheme; this must happen before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PromotionDialogTheme)
        hostActivity = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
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
        // The dialog window exists by onStart. #80000000 is black at alpha 0x80, about half
        // opaque, and with MATCH_PARENT in both directions it covers the screen without window
        // animation.
        dialog?.setCancelable(true)
        dialog?.window?.setWindowAnimations(0)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

     fun setImage() {
        var mUrl: String? = null
            mUrl =
                AppDataStore.getInstance().getmBaseThumbnailUrl()
                    .toString() + "proappappevents/" + CategoryRepository.getInAppEventTitle("ImageUrl")

        Logger.debug("dfdsfsf", ">>mUrl $mUrl")
        // The callback is registered before load so that imgWidth can be reached as soon as the
        // image arrives.
        requireView().findViewById<GlideImageView>(ViewIds.frame)?.callBack(this)
        requireView().findViewById<GlideImageView>(ViewIds.frame)?.load(mUrl)
        requireView().findViewById<GlideImageView>(ViewIds.frame)?.setOnClickListener(this)

        requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.setOnClickListener(this)

         ( requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The close icon is 70% of LayoutHelper.iconSize() on each side.
            width = (LayoutHelper.iconSize() * 0.7f).toInt()
            height = (LayoutHelper.iconSize() * 0.7f).toInt()
        }
    }

    override fun onClick(v: View) {
        SoundManager.playSound(R.raw.button_click)
        when (v.id) {
            // The listener is called before dismiss is requested, so a single tap both reports and
            // ends the dialog.
            R.id.frame -> {
                callBackListener?.OnCustomAdsBtnClicked(true, this)
                dialog?.dismiss()
            }

            R.id.id_close_btn -> {
                callBackListener?.OnCustomAdsBtnClicked(false, this)
                dialog?.dismiss()
            }
        }
    }

    /**
     * Reports the same true result as an image tap, whatever resId is.
     */
    override fun onButtonClick(resId: Int) {
        SoundManager.playSound(R.raw.button_click)
        callBackListener?.OnCustomAdsBtnClicked(true, this)
        dialog?.dismiss()
    }


    interface InAppEventListener{

        /**
         * Receives true for an image tap or onButtonClick and false for the close icon.
         */
        fun OnCustomAdsBtnClicked(
            downloadBtnClicked: Boolean,
            mPromotionDialog: InAppEventDialog
        )


    }
    companion object {
        const val TAG = "InAppEventDialog"

    }


}

/*
 * Shows a full-screen, dimmed dialog whose image panel is sized from the intrinsic size of one
 * drawable. onCreate keeps the host activity, onStart stretches the window over a translucent
 * black background, and onViewCreated calls setImage. setImage wires the click listeners, sizes
 * the close button and passes the drawable to imgWidth, which fits the panel to the screen and
 * then shows its container. Of the clicks, only the close button dismisses the dialog.
 */
package com.syvinor.nurseryrhymespro.dialog

import logging.Logger
import android.app.Activity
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
import androidx.core.content.ContextCompat
import app.layout.LayoutHelper
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class InAppEventDialog2
    : BaseDialogFragment(), View.OnClickListener {

    // Set in onCreate and read by setImage; while it is null no drawable is loaded and imgWidth
    // receives null.
    private var activity: Activity? = null

    companion object {
        const val TAG = "InAppEventDialog"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment styles must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogTheme)
        activity = this.getActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.in_app_event_layout2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView();
    }

    override fun onStart() {
        super.onStart()
        // Cancelable, so the back key can also dismiss the dialog besides the close button.
        dialog?.setCancelable(true);
        dialog?.window?.setWindowAnimations(0)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setImage()
    }

    fun setImage(){
        requireView().findViewById<GlideImageView>(R.id.frame).setBackgroundResource(R.drawable.circular_border_whats_new)
        requireView().findViewById<GlideImageView>(R.id.frame)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.id_close_btn)?.setOnClickListener(this)

        // The close button becomes a square 70% of LayoutHelper.iconSize(), e.g. 100 gives 70 by
        // 70.
        val closeParams = requireView().findViewById<ImageView>(R.id.id_close_btn)?.layoutParams as ConstraintLayout.LayoutParams
        closeParams.width = (LayoutHelper.iconSize() * 0.7f).toInt()
        closeParams.height = (LayoutHelper.iconSize() * 0.7f).toInt()

        // The same drawable as the frame background is loaded so that its intrinsic size can drive
        // the panel size.
        var imgBack: Drawable? = null
        activity?.let { ctx ->
            imgBack = ContextCompat.getDrawable(
                ctx.baseContext,
                R.drawable.circular_border_whats_new
            )
        }

        imgWidth(
            imgBack
        )

    }

    fun imgWidth(drawable: Drawable?){
        // A null drawable gives 0 for both sizes.
        var imgWidth = drawable?.intrinsicWidth?.toFloat() ?: 0f
        var imgHeight = drawable?.intrinsicHeight?.toFloat() ?: 0f

        requireView().findViewById<GlideImageView>(R.id.frame).background = drawable

        Logger.log("InAppEventDialog", "imgWidth $imgWidth, $imgHeight")
        var lp = requireView().findViewById<GlideImageView>(R.id.frame).layoutParams

        var lyt_PanelRatio = (lp as? ConstraintLayout.LayoutParams)
        // The panel first takes 80% of the screen height and the width that keeps the drawable's
        // ratio: screen height 1000 and a drawable 400 wide and 300 tall give 800 tall and 1066
        // wide. With both sizes 0 the division yields NaN, which toInt turns into 0.
        var maxHeight: Int = (DeviceConfig.Height * 0.8).toInt()
        var maxWidth = ((DeviceConfig.Height * 0.8) / imgHeight * imgWidth).toInt()
        // If that is wider than the screen, the width drops to 80% of the screen width and the
        // height follows the image ratio.
        if (maxWidth > DeviceConfig.Width){
            lyt_PanelRatio?.width = (DeviceConfig.Width * 0.8).toInt()
            // The width is truncated to Int before scaling: on a 1000 by 1000 screen the 400 by
            // 300 drawable needs 1066, so it gets 800 wide and 600 tall.
            lyt_PanelRatio?.height = (((DeviceConfig.Width * 0.8).toInt() / imgWidth * imgHeight).toInt())
        }else{
            lyt_PanelRatio?.height = maxHeight
            lyt_PanelRatio?.width = maxWidth
        }

        // The panel container is shown only after the frame size has been set.
        requireView().findViewById<ConstraintLayout>(R.id.id_kinder_app_panel).visibility  = View.VISIBLE

    }

    override fun onClick(view: View) {
        // Every click, including one on the frame, plays the sound; only the close button then
        // dismisses.
        SoundManager.playSound(R.raw.sfx_click)
        when (view.id) {
            R.id.id_close_btn -> {
                dialog?.dismiss()
            }
        }
    }

}

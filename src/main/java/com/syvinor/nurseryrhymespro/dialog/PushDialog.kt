/*
 * Shows a non-cancelable, full-screen push dialog for one video, with a title, a subtitle, a
 * thumbnail, a message and a play or subscribe button. getPushDialogInstance stores the video id
 * and type in the arguments. onViewCreated reads them through init, looks up the video's
 * CategoryProperty, and initializeViews then sizes every part from the screen height and fills the
 * texts from the push strings in AppState. The type sets both the button label and what a press
 * does, and either exit clears the AppState strings and dismisses.
 */
package com.syvinor.nurseryrhymespro.dialog

import listener.ItemClickListener
import state.AppState
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.ui.ShapeDrawables
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.CategoryProperty
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import listener.ButtonClickListener
import notification.LocalNotificationHelper

class PushDialog : BaseDialogFragment(), View.OnClickListener, ButtonClickListener, ItemClickListener<Any> {
    /**
     * init adds at most one CategoryProperty per call, and only the first entry is ever displayed.
     */
    private val items: ArrayList<Any> = ArrayList()
    private var videoId = ""
    /**
     * 1 plays the video on a button press; 2 opens the subscription screen and changes the button
     * label.
     */
    private var type: Int = 1
    private var mDesc = ""

    companion object {
        const val TAG = "PushDialog"
        const val TYPE = "TYPE"

        /**
         * The values go into the fragment arguments, so they survive recreation and init reads
         * them back.
         */
        fun getPushDialogInstance(videoId: String, type: Int): PushDialog {
            val f = PushDialog()
            val bundle = Bundle(2)
            bundle.putString("VideoId", videoId)
            bundle.putInt(TYPE, type)
            f.arguments = bundle
            return f
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogTheme)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.push_dialog, container, false)
    }

    /**
     * The window is configured before super.onStart shows the dialog.
     */
    override fun onStart() {
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setWindowAnimations(0)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses do not close it; the dialog goes away only through onClick or
            // onButtonClick.
            setCancelable(false)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()

    }

    private fun init() {
        videoId = arguments?.getString("VideoId") ?: "VideoId"

        // Bundle.getInt returns 0 for a missing key, so the default of 1 applies only when there
        // are no arguments at all.
        type = arguments?.getInt(TYPE) ?: 1

        // Null when the store has no such video; the list then stays empty and no thumbnail or
        // push text is set.
        val item: CategoryProperty? = AppDataStore.getInstance().getVideoPropertyList(videoId)
        if (item != null) {
            items.add(item)
        }

        initializeViews()
    }

    private fun initializeViews() {
        if (activity == null) return

        val isTablet = activity?.resources?.getBoolean(R.bool.istabs) ?: true
        val shareIcon = ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.ic_share_facebook, null)
        val closeIcon = ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.ic_close, null)
        val openIcon = ContextCompat.getDrawable(AppController.getInstance().applicationContext, R.drawable.ic_play)


        // Every size derives from this height: 85% of the screen height when DeviceRatio is below
        // 1.5, otherwise 80%. A screen height of 1000 at ratio 2 gives 800.
        val dialogHeight: Int = (DeviceConfig.Height * (if (DeviceConfig.DeviceRatio < 1.5) 0.85f else 0.8f)).toInt()
        // The width keeps the share icon's ratio: an icon 300 wide and 400 tall at height 800
        // gives 600. A missing icon gives 0/0, and that NaN converts to 0.
        val dialogWidth = (dialogHeight.toFloat() / (shareIcon?.intrinsicHeight ?: 0) * (shareIcon?.intrinsicWidth ?: 0)).toInt()

        val closeBtnSize = (DeviceConfig.Height * 0.1f).toInt()
        val closeBtnWidth = (closeBtnSize.toFloat() / AppUtils.setDrawableHeight(closeIcon) * AppUtils.setDrawableWidth(closeIcon)).toInt()
        // The negative of half the button width plus a 22nd of the panel width: panel 600 and
        // button 100 give -77.
        val closeBtnMarginHorizontal = -(dialogWidth / 22 + closeBtnWidth / 2)
        // Half of the screen height left over by the panel, minus 40% of the button size: 1000,
        // 800 and 100 give 60.
        val closeBtnMarginVertical = (((DeviceConfig.Height - dialogHeight) / 2f) - (closeBtnSize * 0.4)).toInt()

        val titleMarginTop = (dialogHeight / 6.86).toInt()

        val spaceBetweenTitleAndPlayBtn = (dialogHeight / 39.07f).toInt()
        var titleSize = (dialogWidth / 2.49f).toInt()

        var descTitleSize = titleMarginTop * 0.56f

        val descMarginTop = (dialogHeight * 0.14f).toInt()
        var descTextSize = DeviceConfig.Height * if (isTablet) 0.05f else 0.04f

        val openBtnWidth = (dialogHeight * 0.18f).toInt()
        val openBtnHeight = (dialogWidth / 3.31f).toInt()
        val openBtnIconHeight = openBtnHeight.toFloat()
        val openBtnIconWidth = (openBtnIconHeight / AppUtils.setDrawableWidth(openIcon) * AppUtils.setDrawableHeight(openIcon)).toInt()
        val thumbWidth = (dialogHeight * 0.38).toInt()
        // The value is truncated to Int twice: thumbWidth 304 (from height 800) gives 206, then
        // 366.
        val thumbHeight = ((0.68f * thumbWidth).toInt() * 1.7777778f).toInt()


        // thumbNail container
        LayoutHelper.initParams(requireView().findViewById<View>(R.id.itemView), if (items.size <= 2) 0 else (dialogWidth / 1.125f).toInt(), thumbWidth, 0, (dialogHeight * 0.33).toInt())

        // Dialog panel
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.whats_new_lyt), dialogWidth, dialogHeight)

        // CloseButton
        LayoutHelper.initParams(requireView().findViewById<ImageButton>(R.id.btn_close),closeBtnWidth,closeBtnSize,closeBtnMarginHorizontal,closeBtnMarginVertical)

        // PushCaption
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(R.id.whats_new_txt),titleSize,titleMarginTop,0,spaceBetweenTitleAndPlayBtn)

        // DescText
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(R.id.whats_new_desc),0,descMarginTop,0,openBtnWidth)

        // OpenButton
        LayoutHelper.initParams(requireView().findViewById<CustomButtonView>(R.id.btn_open),0,0,0,0,0,(dialogHeight / 8.15f).toInt())

        // DescText width
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(R.id.whats_new_desc),(dialogWidth * 0.87f).toInt())

        // Frame and thumbnail decorations scale with thumbWidth, and the thumbnail corners are 1.2
        // times the frame radius. With 304, that gives 15.2 and 18.24.
        val frameCornerRadius = (thumbWidth * 0.05f)
        val frameStrokeWidth = (0.02f * thumbWidth).toInt()
        // This is only the starting size; calculateTextSizeToFit may shrink it to fit the text
        // width below.
        val pushTextSize = DeviceConfig.Height * if (isTablet) 0.032f else 0.03f
        val progressSize = (thumbWidth * 0.15f).toInt()
        val contentThumbCornerRadius = frameCornerRadius * 1.2f

        // thumbNail
        LayoutHelper.initParams(requireView().findViewById<View>(R.id.itemView),thumbHeight,thumbWidth)

        // progress
        LayoutHelper.initParams(requireView().findViewById<View>(R.id.itemView).findViewById<ProgressWheel>(R.id.progress),progressSize,progressSize)

        // text
        val pushTextWidth = (dialogWidth * 0.8).toInt()
        // The push text is held to 80% of the panel width, and the same width is the limit given
        // to calculateTextSizeToFit.
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(R.id.push_txt),pushTextWidth,0,bottomMargin = openBtnWidth / 4)

        // setImage
        requireView().findViewById<View>(R.id.itemView).findViewById<View>(R.id.frame)?.background = ShapeDrawables.factory.createStroke(frameStrokeWidth, Color.WHITE, frameCornerRadius, ShapeDrawables.ShapeFactory.CornerType.ALL)
        requireView().findViewById<View>(R.id.itemView).findViewById<GlideImageView>(R.id.thumb)?.background = ShapeDrawables.factory.createRounded(Color.WHITE, contentThumbCornerRadius, ShapeDrawables.ShapeFactory.CornerType.ALL)
        // The progress wheel inside itemView becomes the thumbnail's loader view, with corners
        // matching the rounded background.
        requireView().findViewById<View>(R.id.itemView).findViewById<GlideImageView>(R.id.thumb)?.setLoaderView(requireView().findViewById<View>(R.id.itemView).findViewById<ProgressWheel>(R.id.progress))?.setCornerRadius(contentThumbCornerRadius.toInt())

        // Only a CategoryProperty in the first slot fills the thumbnail and push text; an empty
        // list skips both.
        when (val data = items.getOrNull(0)) {
            is CategoryProperty -> {
                requireView().findViewById<View>(R.id.itemView).findViewById<GlideImageView>(R.id.thumb)?.load(AppDataStore.getInstance().getVideoThumbUrl(data.getmVideoId()))
                // A non-empty AppState.PushMessage takes precedence over the video's display name.
                val title = if (!AppUtils.isNullOrEmpty(AppState.PushMessage)) AppState.PushMessage else (data as CategoryProperty).getmDisplayName()
                val textSize = calculateTextSizeToFit(pushTextSize, title, pushTextWidth)
                // text size
                requireView().findViewById<CustomTextView>(R.id.push_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                requireView().findViewById<CustomTextView>(R.id.push_txt)?.setText(title)
            }
        }
        val playText = if (type == 2) "Subscribe to Watch" else "PLAY"
        // This fragment is passed as the listener argument, and the icon width comes from
        // openIcon's dimensions.
        requireView().findViewById<CustomButtonView>(R.id.btn_open).setAttributes(activity, openBtnHeight, openBtnIconWidth, this, playText, R.array.grey_play, openBtnIconHeight * 0.1f)
        // desc
        requireView().findViewById<CustomTextView>(R.id.whats_new_desc)?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize)
        // title
        requireView().findViewById<CustomTextView>(R.id.whats_new_txt)?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, descTitleSize)

        // The title and subtitle come from AppState, and reSetValue clears them when the dialog
        // closes.
        requireView().findViewById<CustomTextView>(R.id.whats_new_txt)?.setText(AppState.PushTitle)

        requireView().findViewById<CustomTextView>(R.id.whats_new_desc)?.setText(AppState.SubPushTitle)



        // Only the close button gets this click listener; the action button is wired through
        // setAttributes.
        requireView().findViewById<ImageButton>(R.id.btn_close)?.setOnClickListener(this)
    }

    /**
     * Measures msg with a Paint at the original size and shrinks only when half the measured width
     * exceeds maxWidth, by the ratio of the two but never below 0.8. For size 30 and a measured
     * width of 1200, maxWidth 480 gives ratio 0.8 and size 24, and maxWidth 300 gives 0.5, which
     * is clamped to 0.8, also 24. An empty message or any exception returns the original size.
     */
    private fun calculateTextSizeToFit(originalTextSize: Float, msg: String, maxWidth: Int): Float {
        var textSize = originalTextSize
        try {
            val p = Paint()
            p.textSize = textSize
            // Half of the measured width is compared against the available width
            val sentenceWidth = p.measureText(msg) / 2

            val desiredWidth = maxWidth.toFloat()
            if (desiredWidth < sentenceWidth) {
                textSize = (textSize * (if (desiredWidth / sentenceWidth < 0.8) 0.8f else desiredWidth / sentenceWidth))
            }
        } catch (e: Exception) {
        }
        return textSize
    }

    /**
     * Clears the push strings so that later reads of AppState do not see this dialog's text.
     */
    private fun reSetValue() {
        AppState.PushTitle = ""
        AppState.SubPushTitle = ""
        AppState.PushMessage = ""
    }

    /**
     * Required by ItemClickListener; item clicks are ignored.
     */
    override fun onItemClick(sourceId: Int, position: Int, t: Any) {
    }

    /**
     * Any type other than 1 or 2 only clears the state and dismisses.
     */
    override fun onButtonClick(resourceId: Int) {
        if (type == 1) {
            LocalNotificationHelper.getInstance().playVideoPushDialog(videoId)
        } else if (type == 2) {
            NavigationManager.getInstance().setSubscriptionActivity(AppController.getInstance().currentActivity, true)
        }
        reSetValue()
        dismiss()
    }

    override fun onClick(view: View) {
        if (R.id.btn_close == view.id) {
            val activity = AppController.getInstance().currentActivity
            // When the dialog is closed over the video player, that activity is told through
            // pushDialogClose before the dialog is dismissed.
            if (activity is VideoPlayerActivity) {
                (AppController.getInstance().currentActivity as VideoPlayerActivity).pushDialogClose()
            }
            reSetValue()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a download or unpack progress panel for one learning pack: a framed thumbnail on the
 * pack's background colour, a circular loader and a status line. The layout is sized once from the
 * screen height after the view is created. refreshPack then binds a pack's colours and thumbnail
 * and hands its download state to updateProgress, which can also be called on its own for later
 * state changes. Every method reads views through requireView(), so calls are only valid while the
 * fragment has a view, and clearPack resets what refreshPack set.
 */
package com.syvinor.nurseryrhymespro.learning.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.learning.customview.CCircularLoaderView
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.RegexValidator
import common.ShapeDrawableFactory
import app.layout.LayoutHelper
import app.resources.ViewIds

class ActivityProgressFragment : BaseFragment2() {
    /**
     * Pack currently shown; set by refreshPack and nulled by clearPack.
     */
    private var mPackObj: LearnActivityObj? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_activity_progress, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        LayoutHelper.backBtnStandaloneParams(requireView().findViewById<ImageView>(ViewIds.learn_back))
        // The status text is 3.5% of screen height when DeviceRatio is at most 1.5, otherwise
        // 4.5%; with a height of 1080 px that is 37.8 px or 48.6 px.
        requireView().findViewById<CustomTextView?>(ViewIds.progress_txt)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (DeviceConfig.Height * (if (DeviceConfig.DeviceRatio <= 1.5) 0.035 else 0.045)).toFloat(),
        )
        requireView().findViewById<GlideImageView?>(ViewIds.img)?.setCornerRadius((DeviceConfig.Height * 0.02).toInt())
        // Panel height is half the screen height and width is 1.31 times that, so 1000 px gives a
        // 500 x 655 panel and a 480 x 628 image at 96%.
        val initViewHeight = (DeviceConfig.Height * 0.5).toInt()
        val initViewWidth = ((initViewHeight * 1.31).toInt())
        LayoutHelper.initParams(requireView().findViewById<ImageView>(ViewIds.panel), initViewWidth, initViewHeight)
        LayoutHelper.initParams(
            requireView().findViewById<GlideImageView>(ViewIds.img),
            (initViewWidth * 0.96).toInt(),
            (initViewHeight * 0.96).toInt(),
        )
        // Corner radius is 4% of the panel width: 655 px gives 26.2, sent as all eight array
        // entries, with 26 / 2 = 13 as the integer argument.
        val corner = (initViewWidth * 0.04).toFloat()
        requireView().findViewById<ImageView>(ViewIds.panel).background =
            ShapeDrawableFactory.createRoundedShape(
                Color.TRANSPARENT,
                corner.toInt() / 2,
                Color.WHITE,
                floatArrayOf(corner, corner, corner, corner, corner, corner, corner, corner),
            )
        requireView().findViewById<ImageView?>(ViewIds.learn_back)?.setOnClickListener { activity?.onBackPressed() }
        // Consume all touches so they don't reach the views underneath
        requireView().setOnTouchListener { _, _ -> true }
        // The loader starts stopped until a pack is bound.
        requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.stop()
    }

    fun refreshPack(tempPackObj: LearnActivityObj?) {
        // A null pack is ignored and whatever was shown stays.
        if (tempPackObj == null) {
            return
        }
        mPackObj = tempPackObj
        // Clearing the bitmap first keeps the previous pack's thumbnail from showing while the new
        // one loads.
        requireView().findViewById<GlideImageView?>(ViewIds.img)?.setImageBitmap(null)
        requireView().findViewById<ConstraintLayout?>(ViewIds.packBg)
            ?.setBackgroundColor(
                RegexValidator.INSTANCE.returnValidColor(
                    mPackObj?.bgColor,
                    ContextCompat.getColor(requireActivity(), R.color.learning_config_default_TopBG),
                ),
            )
        requireView().findViewById<GlideImageView?>(ViewIds.img)
            ?.load(mPackObj?.thumb)
        requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.recalculate()
        // The loader colour uses tracingColor, or bgColor when tracingColor is null, with
        // Color.RED as the second argument.
        requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)
            ?.setPrimaryColor(
                RegexValidator.INSTANCE.returnValidColor(
                    tempPackObj.tracingColor ?: tempPackObj.bgColor,
                    Color.RED,
                ),
            )
        // Ends by showing the state stored on the pack, so the panel is current as soon as it is
        // bound.
        updateProgress(mPackObj?.downloadObj)
    }

    /**
     * Sets the loader and status text from downloadObj.state; a null object, and any state not
     * matched below, changes nothing.
     */
    fun updateProgress(downloadObj: DownloadObj?) {
        if (downloadObj == null) {
            return
        }
        when (downloadObj.state) {
            // State 101 shows the percentage only while a connection check succeeds, otherwise an
            // indeterminate loader with the no-connection message.
            101 -> if (NetworkInfoHelper.getInstance().checkInternetConnection(activity)) {
                requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.setProgress(downloadObj.progress)
                requireView().findViewById<CustomTextView?>(ViewIds.progress_txt)
                    ?.text =
                    String.format(PERCENTAGE_FORMAT, downloadObj.progress, "%")
            } else {
                requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.intermediate()
                requireView()
                    .findViewById<CustomTextView?>(ViewIds.progress_txt)
                    ?.text = getString(R.string.desc_no_connection)
            }

            // State 105 with no errorObj returns without touching either view.
            105 -> if (downloadObj.errorObj == null) {
                return
            } else {
                // The loader goes indeterminate before the error type is checked, so an unmatched
                // type changes the loader but keeps the old text.
                requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.intermediate()
                val errorObj = downloadObj.errorObj
                when (errorObj?.errorType) {
                    // Not enough storage space
                    2 -> requireView()
                        .findViewById<CustomTextView?>(ViewIds.progress_txt)
                        ?.text =
                        String.format(
                            getString(R.string.al_low_storage_msg),
                            downloadObj.errorObj?.spaceNeeded ?: 0L,
                        )

                    // Error type 1 reuses the same no-connection text as state 101 when offline.
                    1 -> requireView()
                        .findViewById<CustomTextView?>(ViewIds.progress_txt)
                        ?.text = getString(R.string.desc_no_connection)

                    4, 3 -> requireView()
                        .findViewById<CustomTextView?>(ViewIds.progress_txt)
                        ?.text = getString(R.string.desc_downloading_error)

                    else -> return
                }
            }

            // States 103 and 104 share an indeterminate loader and the unzip message.
            103, 104 -> {
                requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.intermediate()
                requireView()
                    .findViewById<CustomTextView?>(ViewIds.progress_txt)
                    ?.text = getString(R.string.desc_unzip)
            }

            // State 102 shows the percentage without any connection check.
            102 -> {
                requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.setProgress(downloadObj.progress)
                requireView().findViewById<CustomTextView?>(ViewIds.progress_txt)
                    ?.text =
                    String.format(PERCENTAGE_FORMAT, downloadObj.progress, "%")
            }

            else -> {
            }
        }
    }

    /**
     * Undoes refreshPack: forgets the pack, cancels and clears the thumbnail through Glide, stops
     * the loader and empties the text.
     */
    fun clearPack() {
        mPackObj = null
        if (requireView().findViewById<GlideImageView?>(ViewIds.img) != null) {
            Glide
                .with(requireView().findViewById<GlideImageView>(ViewIds.img))
                .clear(requireView().findViewById<GlideImageView>(ViewIds.img))
        }
        requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.stop()
        requireView().findViewById<CustomTextView?>(ViewIds.progress_txt)
            ?.text = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clearPack runs before the views' own destroy calls, so the Glide request is cleared
        // while the image view is still usable.
        clearPack()
        requireView().findViewById<CCircularLoaderView?>(ViewIds.progress)?.destroy()
        requireView().findViewById<GlideImageView?>(ViewIds.img)?.destroy()
    }

    companion object {
        /**
         * Pads the number to three characters, then the second argument, so progress 7 with "%"
         * gives "  7 %".
         */
        const val PERCENTAGE_FORMAT = "%3d %s"

        fun getInstance(): ActivityProgressFragment {
            return ActivityProgressFragment()
        }
    }
}

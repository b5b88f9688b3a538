/*
 * Plays a tracing demo. The fragment reads a tracing activity object from its arguments and sizes
 * the character area and a PaintView to a frame derived from the device height and width. It then
 * passes the object's character data to the PaintView in auto-animating mode. A hand-animation
 * overlay appears either right away, while the stored "DemoFirstTime" flag is true, or on the
 * first tracing restart otherwise. The PaintView reports back through CallBack. Pause detaches
 * that callback and stops its animations, and resume reattaches it and restarts auto animation.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.layout.LayoutHelper
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomHandAnimation
import com.syvinor.nurseryrhymespro.learning.customview.PaintView
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.util.TracingUtilClass
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData

class DemoTracingFragment2 : LearnDemoFragment(), PaintView.CallBack {
    /**
     * Set in onPause and read in onResume, which restores the auto-animation settings and the
     * callback only after a real pause.
     */
    var isPaused: Boolean = false
    /**
     * Starts at 1; onTracingRestart adds the hand overlay only while this is 1 and then sets it to
     * 0, so at most one restart adds it, and onClickedFromOutside zeroes it first.
     */
    private var count = 1
    private var obj: LActTracingObj? = null
    private var handAnimation: CustomHandAnimation? = null
    /**
     * Computed in init, e.g. a height of 1000 gives 680 - 25 * 2 = 630, and a width of 2000 gives
     * 1360.
     */
    private var frameHeight: Int = 0
    private var frameWidth: Int = 0
    private var tracingUtil: TracingUtilClass? = null
    /**
     * When true the overlay is added in init; when false it is left to the first onTracingRestart.
     */
    private var doShowHandAnimation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is required, and later code uses obj!! on the strength of it; a stored null
        // still yields a null obj, which makes init return early.
        if (arguments?.containsKey("learn_activity_obj")!!) {
            obj = arguments?.getSerializable("learn_activity_obj") as LActTracingObj?
        } else throw NullPointerException("Should pass LearnActivityObj")

        val preferenceData = PreferenceData.getInstance()
        // Defaults to true, so the overlay shows until onClickedFromOutside stores false.
        doShowHandAnimation = preferenceData.getBooleanData("DemoFirstTime", true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_demo_tracing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        if (obj == null) return

        val image =
            requireView().findViewById<ImageView>(R.id.demo_play_btn)
        // The play button is a square of 12.5% of the device height, e.g. 125 by 125 for a height
        // of 1000.
        LayoutHelper.initParams(
            image,
            (DeviceConfig.Height * 0.125).toInt(),
            (DeviceConfig.Height * 0.125).toInt()
        )

        tracingUtil = TracingUtilClass.getInstance()
        // The frame is 68% of the height minus two margins of 2.5% of the height each.
        frameHeight = ((DeviceConfig.Height * 0.68f - (DeviceConfig.Height * 0.025f) * 2)).toInt()
        frameWidth = ((DeviceConfig.Width * 0.68f)).toInt()

        if (tracingUtil != null) {
            tracingUtil!!.setDemoWordImageWidth(
                obj!!, requireView().findViewById<RelativeLayout>(
                    R.id.id_character_parent
                ) as RelativeLayout, requireContext(), frameHeight, frameWidth, true
            )
        }

        val paintView = requireView().findViewById<PaintView>(R.id.paintView)
        // The PaintView setup runs later on the main thread through post rather than during view
        // creation, and it looks the view up again each time.
        paintView?.post {
            requireView().findViewById<PaintView>(R.id.paintView)?.setIsAutoAnimating(true)
            requireView().findViewById<PaintView>(R.id.paintView)
                ?.setCallBack(this@DemoTracingFragment2)
            requireView().findViewById<PaintView>(R.id.paintView)
                ?.setWidthHeight(this@DemoTracingFragment2.frameWidth, frameHeight)
            if (PackUtil.isCursiveAlphabetActivity(obj!!)) {
                requireView().findViewById<PaintView>(R.id.paintView)?.SetCursiveDemo(true)
            }
            // Falls back to an empty list when the object has no character data.
            requireView().findViewById<PaintView>(R.id.paintView)?.getPointsFromActivity(
                obj?.charObjs ?: ArrayList(), false, tracingUtil!!
            )
        }

        if (doShowHandAnimation) {
            setHandAnimation()
        }
        view?.setOnClickListener {

        }
    }

    private fun setHandAnimation() {
        // Built with the application context and added to the child panel, so it lives until the
        // frame callback removes it.
        handAnimation = CustomHandAnimation(AppController.getInstance().applicationContext)
        requireView().findViewById<ConstraintLayout>(R.id.id_learn_child_panel)?.addView(handAnimation)
        // The image is half the frame height, with its width scaled from drawable t_1 at that
        // height.
        val imageHeight = (frameHeight * 0.5f).toInt()
        val imageWidth: Int = LayoutHelper.widthProportional(
            context,
            R.drawable.t_1, imageHeight
        )
        // Example: frameHeight 630, frameWidth 1360 and imageWidth 200 give 315 - 10 = 305 and 680
        // - 50 = 630.
        handAnimation?.setHandAnimation(
            (frameHeight / 2 - imageWidth * 0.05f).toInt(),
            (frameWidth / 2 - imageWidth * 0.25f).toInt(),
            R.drawable.t_1, imageHeight
        )
        handAnimation?.setScaleAnimation(doShowHandAnimation)
        // Removes the overlay and nulls the field, so the null checks in onClickedFromOutside and
        // onDestroy then skip it.
        handAnimation?.setFrameCalllBack(object : CustomHandAnimation.FrameCallback {
            override fun docontinousAnimWithDelay() {
                if (handAnimation != null) {
                    requireView().findViewById<ConstraintLayout>(R.id.id_learn_child_panel)?.removeView(handAnimation)
                    handAnimation = null
                }
            }

        })
    }

    override fun onFinishDrawing(position: Int) {
        //do nothing here

    }

    override fun onManualTraceStart() {
        //do nothing here
    }

    override fun onAutoTraceStart() {
        //do nothing here
    }

    override fun onClickedFromOutside() {
        // Zeroing count stops onTracingRestart from adding the overlay in this instance.
        count = 0
        val preferenceData = PreferenceData.getInstance()
        // Stored false means a newly created instance skips the overlay in init.
        preferenceData.setBooleanData("DemoFirstTime", false)
        if (handAnimation != null) {
            val handanim = handAnimation!!.handanim
            handanim?.clearAnimation()
        }
        // Only hidden; the overlay stays in the panel until its frame callback removes it.
        handAnimation?.visibility = View.INVISIBLE
    }

    override fun onOneShotStop() {
        //do nothing here
    }

    override fun onSingleLetterFinished(index: Int) {

    }

    /**
     * The host context must implement DemoPlayCallback, or attaching fails with a
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            callback = context as LearnDemoFragment.DemoPlayCallback
        } catch (cce: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Detaching the callback keeps PaintView events from reaching the fragment while it is
        // paused.
        requireView().findViewById<PaintView>(R.id.paintView)
            ?.setCallBack(null)
        requireView().findViewById<PaintView>(R.id.paintView)
            .clearHolderAnimation()
        requireView().findViewById<PaintView>(R.id.paintView)
            .stopHandAnimTimer()
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<PaintView>(R.id.paintView)
            ?.setStartAnimating(true)
        requireView().findViewById<PaintView>(R.id.paintView)
            ?.setIsStopTracing(false)
        // Skipped on the first resume after creation, since init's posted setup already configures
        // the PaintView.
        if (isPaused) {
            requireView().findViewById<PaintView>(R.id.paintView)
                ?.setIsAutoAnimating(true)
            requireView().findViewById<PaintView>(R.id.paintView)
                ?.setCallBack(this)
            requireView().findViewById<PaintView>(R.id.paintView)
                ?.setIsOneShot(false)
            requireView().findViewById<PaintView>(R.id.paintView)
                ?.setAutoAnimationValues()

        }
        isPaused = false
        requireView().findViewById<PaintView>(R.id.paintView)
            ?.getHolderImage()?.visibility = View.VISIBLE
    }

    companion object {
        const val TAG: String = "DemoTracingFragment"
        /**
         * Stores the object under the key that onCreate requires.
         */
        fun getInstance(activityObj: LActTracingObj): DemoTracingFragment2 {
            val demoTracingFragment = DemoTracingFragment2()
            val bundle = Bundle()
            bundle.putSerializable("learn_activity_obj", activityObj)
            demoTracingFragment.arguments = bundle
            return demoTracingFragment
        }
    }

    /**
     * Fades the total parent out over 1000 ms after a 200 ms delay, stops tracing and redraws,
     * then fades it back in over 300 ms. At the start of the fade-in it may add the overlay. At
     * the end it resets the auto-animation values and shows the holder image.
     */
    override fun onTracingRestart() {
        requireView().findViewById<RelativeLayout>(R.id.totalparent)?.animate()
            ?.alpha(0f)
            ?.setStartDelay(200)?.setDuration(1000)?.withEndAction {
                // The end action runs after the delay, when the fragment's view may already be
                // gone.
                if (view?.findViewById<RelativeLayout>(R.id.totalparent) != null) {
                    requireView().findViewById<PaintView>(R.id.paintView)
                        ?.setIsStopTracing(true)
                    requireView().findViewById<PaintView>(R.id.paintView)?.invalidate()
                    requireView().findViewById<RelativeLayout>(R.id.totalparent)
                        ?.animate()
                        ?.alpha(1f)
                        ?.setDuration(300)
                        ?.withStartAction {
                            if (count == 1) {
                                // Only when the overlay was not shown in init, so it appears at
                                // most once per instance.
                                if (!doShowHandAnimation && view != null) {
                                    setHandAnimation()
                                }
                            }
                            count = 0
                        }?.withEndAction {
                            view?.findViewById<PaintView>(R.id.paintView)
                                ?.setAutoAnimationValues()
                            view?.findViewById<PaintView>(R.id.paintView)
                                ?.getHolderImage()?.visibility =
                                View.VISIBLE
                        }
                }
            }

    }

    override fun onDestroy() {
        super.onDestroy()
        // the fragment's view is already gone by now, so it may be null
        view?.findViewById<RelativeLayout>(R.id.id_character_parent)
            ?.getHandler()?.removeCallbacksAndMessages(null)
        // Drops pending messages on the overlay's handler so none run after destruction.
        if (handAnimation != null) handAnimation!!.handler?.removeCallbacksAndMessages(null)
        if (handAnimation != null) {
            val handanim = handAnimation!!.handanim
            handanim?.clearAnimation()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}

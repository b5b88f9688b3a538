/*
 * Shows a loading screen for a demo download: a circular loader that fades in, spins and pulses,
 * plus a progress or error message. getInstance stores a serialized LearnActivityObj in the
 * arguments, onCreate reads it back, and onAttach requires the host to be a DemoPlayCallback.
 * onActivityCreated sizes the views from the screen height, wires the tap handler, reports the
 * current network state and starts the animation. The host then pushes DownloadObj updates into
 * updateProgress, which turns each state into progress text or an error message. mAnimator is
 * shared by rotate and the lifecycle methods, which pause, resume and cancel it.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo

import app.ui.ResourceManager
import app.layout.LayoutHelper
import logging.Logger
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.CCircularLoaderView
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import java.util.Locale

class DemoTracingFragment : LearnDemoFragment() {

    /**
     * One AnimatorSet lives for the whole fragment instance; rotate fills and starts it, and
     * onPause, onResume and onDetach control it.
     */
    private val mAnimator = AnimatorSet()   // Animator instance to perform animation
    private var  obj: LearnActivityObj? = null

    /**
     * Resets the loader to 0 and then plays three animators together: a 500 ms fade-in, a 0 to 100
     * progress sweep, and a full turn every 800 ms that repeats forever. Each update listener
     * looks the loader up again through requireView.
     */
    private fun rotate() {
        requireView().findViewById<CCircularLoaderView?>(R.id.progress)?.setProgress(0)

        val mRotateValueAnimator =
            ValueAnimator.ofFloat(0f, 360f)?.apply {
                duration = 800
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE

                addUpdateListener { animation ->
                    val rotationFactor = animation.animatedValue as Float
                    Logger.log(TAG, "addUpdateListener:: rotate:: $rotationFactor")
                    requireView().findViewById<CCircularLoaderView?>(R.id.progress)?.rotation = rotationFactor
                }
            }

        val mProgressValueAnimator =
            ValueAnimator.ofInt(0, 100)?.apply {
                duration = 1500
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                // REVERSE runs the sweep 0 to 100 and then back to 0, so one full cycle lasts 3000
                // ms.
                repeatMode = ValueAnimator.REVERSE

                addUpdateListener { animator ->
                    val percentage = animator.animatedValue as Int
                    Logger.log(TAG, "addUpdateListener:: percentage:: $percentage")
                    requireView().findViewById<CCircularLoaderView?>(R.id.progress)?.updateProgress(percentage)
                }
            }

        mAnimator.playTogether(
            ObjectAnimator.ofFloat(
                requireView().findViewById<CCircularLoaderView?>(R.id.progress),
                View.ALPHA,
                0f, 1f
            ).apply { duration = 500 },
            mProgressValueAnimator,
            mRotateValueAnimator
        )

        mAnimator.start()
    }

    /**
     * Passes the error flag to the error text and its negation to the progress layout. A null msg
     * becomes an empty string, and the method returns early if the target text view is missing.
     */
    private fun updateProgressTxt(error: Boolean, msg: String? = null) {
        ViewVisibilityUtils.showInvisibleView(requireView().findViewById<CustomTextView?>(R.id.error_txt), error)
        ViewVisibilityUtils.showInvisibleView(requireView().findViewById<RelativeLayout?>(R.id.progress_layout), !error)
        if (error) {
            // The run block returns from updateProgressTxt when error_txt is absent; otherwise it
            // yields the view whose text is set.
            kotlin.run {
                (requireView().findViewById<CustomTextView?>(R.id.error_txt)) ?: return
            }.text = msg ?: ""
        } else {
            (requireView().findViewById<CustomTextView?>(R.id.downloading_txt))?.text =
                "${ResourceManager.helper.getString(context, R.string.labels_downloading, null)} "
            ((requireView().findViewById<CustomTextView?>(R.id.progress_txt)) ?: return).text = msg ?: ""
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

       // All sizes are fractions of DeviceConfig.Height. For a height of 1000 this gives a unit of
       // 10, an image size of 125, and text of 35 px when DeviceRatio is at most 1.5, or 45 px
       // otherwise.
       val height = ((0.01) * DeviceConfig.Height).toInt()
       val imgSize = ((0.125) * DeviceConfig.Height).toInt()
       val textSize = (if (DeviceConfig.DeviceRatio <= 1.5)
           (0.035f) * DeviceConfig.Height
       else
           (0.045f) * DeviceConfig.Height)

        requireView().findViewById<CustomTextView>(R.id.progress_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        requireView().findViewById<CustomTextView>(R.id.downloading_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        requireView().findViewById<CustomTextView>(R.id.invisible_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        requireView().findViewById<CustomTextView>(R.id.error_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // The stroke is half the height unit, so 5 for a height of 1000.
        requireView().findViewById<CCircularLoaderView?>(R.id.progress)?.setStrokeSize((height * 0.5).toFloat())

        // For a height of 1000 the loader receives 135 and 145, which are imgSize plus one and
        // plus two units, and the play button receives 125 and 125.
        LayoutHelper.initParams(requireView().findViewById(R.id.progress), (imgSize + height), (imgSize + (height * 2)))
        LayoutHelper.initParams(requireView().findViewById(R.id.demo_play_btn), imgSize, imgSize)

        // A tap anywhere on the root view forwards the stored obj with false to the host callback.
        view?.setOnClickListener {
            callback?.onDemoPlayBtnClicked(obj, false)
        }
        val networkStatus = NetworkInfoHelper.getInstance()
            .checkInternetConnection(activity)

        // The current connectivity is reported once, before the loader animation starts.
        onNetworkChanged(networkStatus)

        rotate()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that is not a DemoPlayCallback fails here with a descriptive
            // ClassCastException.
            callback = context as DemoPlayCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key throws here; null arguments also throw, through the non-null assertion.
        if (!arguments?.containsKey("learn_activity_obj")!!) {
            throw NullPointerException("Should pass LearnActivityObj")
        }
        obj = arguments?.getSerializable("learn_activity_obj") as LearnActivityObj?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_demo_tracing, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // The animator is cancelled before the loader is destroyed, so its update listeners stop
        // touching the view.
        mAnimator.cancel()
        view?.findViewById<CCircularLoaderView?>(R.id.progress)?.destroy()
        obj = null
    }

    override fun onPause() {
        super.onPause()
        // Pausing freezes the animation and fades the loader out; onResume resumes it only if it
        // is paused and fades the loader back to full alpha.
        mAnimator.pause()
        requireView().findViewById<CCircularLoaderView?>(R.id.progress)
            ?.animate()?.alpha(0f)?.start()
    }

    override fun onResume() {
        super.onResume()
        if (mAnimator.isPaused)
            mAnimator.resume()

        requireView().findViewById<CCircularLoaderView?>(R.id.progress)
            ?.animate()?.alpha(1f)?.start()
    }

    /**
     * The when yields a message that is shown as an error, and any branch that returns skips it.
     * States 103 and 104 show the connecting text, and 102 shows the percentage. State 101 shows
     * the percentage when online and the no-internet message otherwise. A null obj, an unknown
     * state, or 105 with no errorObj changes nothing.
     */
    fun updateProgress(obj: DownloadObj?) {
        Logger.log(TAG, "updateProgress:: ${this.obj}")
        when ((obj ?: return).state) {
            103, 104 -> ResourceManager.helper.getString(context, R.string.labels_connecting_msg, null)
            101 -> {
                val networkStatus = NetworkInfoHelper.getInstance()
                    .checkInternetConnection(context)

                if (networkStatus) {
                    updateProgressTxt(false, "${obj.progress}%")
                    return
                } else
                    (getString(R.string.no_internet_connection))
            }
            102 -> {
                updateProgressTxt(false, "${obj.progress}%")
                return
            }
            105 -> {
                val errorObj = obj.errorObj ?: return
                // A failed download switches the loader to intermediate before the message is
                // chosen.
                requireView().findViewById<CCircularLoaderView?>(R.id.progress)?.intermediate()
                // error type 2 means there is not enough free storage
                when(errorObj.errorType) {
                    1 -> getString(R.string.no_internet_connection)
                    4, 3 -> getString(R.string.file_Corrupt)
                    // Locale.ENGLISH keeps the formatted number in Western digits; a missing
                    // spaceNeeded prints as 0.
                    2 -> String.format(Locale.ENGLISH, getString(R.string.al_low_storage_msg), obj.errorObj?.spaceNeeded ?: 0L)
                    else -> return
                }
            }
            else -> return
        }.run { updateProgressTxt(true, this) }
    }

    companion object {
        const val TAG = "DemoTracingFragment"

        /**
         * Builds the fragment with obj under the learn_activity_obj key, which onCreate insists
         * on.
         */
        fun getInstance(obj: LearnActivityObj) = DemoTracingFragment().apply {
            arguments = Bundle().apply {
                putSerializable("learn_activity_obj", obj)
            }
        }
    }
}

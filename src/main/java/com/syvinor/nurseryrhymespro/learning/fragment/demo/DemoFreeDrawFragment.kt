/*
 * Plays a demo for a free-draw activity using the LActFreeDrawObj that getInstance puts in the
 * arguments. onViewCreated sizes the frame and content views from the device height in init, then
 * passes the object to refresh. refresh picks one of two paths: an id of "NEW" shows a tracing
 * demo built from raw JSON points and a sample bitmap, and any other id shows the blank image at
 * cbBlankPath. The tracing view is started and stopped with onStart and onStop, and destroyed on
 * view teardown or when the image path is chosen. The host must implement DemoPlayCallback, which
 * onAttach checks.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat


import app.ui.ResourceManager

import logging.Logger
import common.ShapeDrawableFactory

import app.layout.LayoutHelper

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.coloringbook.utility.FreeDrawLayout
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.customview.TracingDemoView
import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class DemoFreeDrawFragment : LearnDemoFragment() {

    /**
     * Holds the object last given to refresh; the image path reads lastModified and cbBlankPath
     * from it, and onDestroyView clears it.
     */
    private var obj: LActFreeDrawObj? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement DemoPlayCallback makes the cast throw, so attaching
            // fails at once with a clearer message.
            this.callback = context as LearnDemoFragment.DemoPlayCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_free_draw_demo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check is `!= true`, so it also fails when arguments is null, and it runs before init
        // touches any view.
        if (this.arguments?.containsKey("learn_activity_obj") != true) {
            throw NullPointerException("Should pass LearnActivityObj")
        }
        init()
        // refresh ignores anything that is not an LActFreeDrawObj, so a null here leaves the views
        // sized but empty.
        refresh(arguments?.getSerializable("learn_activity_obj") as LActFreeDrawObj?)
    }

    override fun refresh(obj: Any?) {
        if (obj is LActFreeDrawObj) {
            this.obj = obj
            // Each branch switches the two views in opposite directions, so only one path's view
            // is meant to be visible.
            if (obj.id == "NEW") {
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById<GlideImageView>(R.id.img), false)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById<TracingDemoView>(R.id.tracingView), true)
                // If the JSON cannot be loaded, refresh returns after the views were already
                // switched, so the tracing view gets no bitmap or points.
                val json: String = LanguageDataLoader.loadJSONFromRaw(activity!!, 
                    R.raw.free_draw_demo)
                    ?: return
                val bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.sample_bg)
                // The safe-call chain is skipped from any step that yields null, so postInit only
                // runs after every setter has been applied.
                requireView().findViewById<TracingDemoView>(R.id.tracingView)
                    ?.setTracingBitmap(bitmap)
                    ?.setTracingPoints(json)
                    ?.setStrokeColor(ContextCompat.getColor(activity!!, 
                        R.color.freedrawMandatoryColor))
                    ?.canShowIndicator(false)
                    ?.canShowDots(false)
                    // The stroke size is the same either way
                    ?.setStrokeSize(if (resources.getBoolean(R.bool.is_mobile)) 10 else 10)
                    ?.postInit(null)
            } else {
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById<TracingDemoView>(R.id.tracingView), false)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById<GlideImageView>(R.id.img), true)
                // Destroying the tracing view here releases it while the image path is in use.
                requireView().findViewById<TracingDemoView>(R.id.tracingView)?.destroy()
                requireView().findViewById<GlideImageView>(R.id.img)
                    ?.setVersionKey(this.obj?.lastModified ?: 0)
                    ?.load(this.obj?.cbBlankPath)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tears down the tracing view before the stored object is dropped.
        requireView().findViewById<TracingDemoView>(R.id.tracingView)?.destroy()
        this.obj = null
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<TracingDemoView>(R.id.tracingView)?.start()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<TracingDemoView>(R.id.tracingView)?.stop()
    }

    private fun init() {

        // Work-area width over device height, e.g. 1200 / 1000 = 1.2; it keeps the frame at the
        // work area's shape.
        val heightWidthRatio: Float = FreeDrawLayout.INSTANCE.freeDrawWorkAreaWidth.toFloat() / DeviceConfig.Height
        // 70% of the height minus two 2.5% margins, so 65%: a height of 1000 gives 650.
        val frameHeight: Float = DeviceConfig.Height * .7f - (DeviceConfig.Height * .025f * 2).toFloat()
        // With the ratio above: 650 × 1.2 = 780.
        val frameWidth: Float = frameHeight * heightWidthRatio
        // 1.2% of the frame height: 650 gives 7.8, used as the border width and inset of the
        // content.
        val padding: Float = frameHeight.times(.012f)

        // Content is the frame less one padding, 642.2 tall, and its width keeps the same ratio,
        // 770.64.
        val containHeight: Float = frameHeight - padding
        val containWidth: Float = heightWidthRatio * containHeight
        // The corner radius is 1% of the frame width: 780 gives 7.8.
        val radius: Float = (frameWidth.toDouble() * .01).toFloat()

        val frameColor: Int = ResourceManager.helper.getColor(activity, R.color.free_dra_frame_color)
        Logger.debug("DemoFreeDrawFragment", "freeDrawHeight:: demo frameWidth -> " + ((frameWidth)))
        Logger.debug("DemoFreeDrawFragment", "freeDrawHeight:: demo frameHeight -> " + ((frameHeight)))
        Logger.debug("DemoFreeDrawFragment", "freeDrawHeight:: demo contentWidth -> " + ((containWidth)))
        Logger.debug("DemoFreeDrawFragment", "freeDrawHeight:: demo contentHeight -> " + ((containHeight)))

        // The float sizes are truncated by toInt, so 642.2 × 770.64 becomes 642 × 770.
        LayoutHelper.initParams(requireView().findViewById<View>(R.id.frame), frameWidth.toInt(), frameHeight.toInt())
        LayoutHelper.initParams(requireView().findViewById<GlideImageView>(R.id.img), containWidth.toInt(), containHeight.toInt())
        LayoutHelper.initParams(requireView().findViewById<TracingDemoView>(R.id.tracingView), containWidth.toInt(), containHeight.toInt())

        // The frame and the free_draw_bg view get rounded backgrounds with the same padding and
        // radius but different colour arguments.
        requireView().findViewById<View>(R.id.frame)?.background = ShapeDrawableFactory.createRoundedBackground(0, padding.toInt(), frameColor, radius)
        requireView().findViewById<View>(R.id.free_draw_bg)?.background = ShapeDrawableFactory.createRoundedBackground(-1, padding.toInt(), -1, radius)
    }

    companion object FreeDrawFragmentFactory {
        const val TAG = "DemoFreeDrawFragment"

        /**
         * Stores the object under the key that onViewCreated requires, so fragments made here pass
         * that check.
         */
        fun getInstance(obj: LActFreeDrawObj): DemoFreeDrawFragment {
            val fragment = DemoFreeDrawFragment()
            val args = Bundle(1)
            args.putSerializable("learn_activity_obj", obj)
            fragment.arguments = args
            return fragment
        }
    }
}

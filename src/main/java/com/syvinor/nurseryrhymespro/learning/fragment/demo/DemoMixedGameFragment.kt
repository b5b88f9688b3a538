/*
 * Plays a demo for a find or mixed game. onCreate reads the LActFindGameObj and pack type from the
 * arguments and decides from the "DemoFirstTime" preference whether tap-me help applies.
 * onViewCreated runs init, which sizes the image and play button from the device dimensions, loads
 * the thumbnail and adds a CustomHandAnimation overlay centred on the frame. The overlay calls
 * back through DemoCallback: doHandAnim rebuilds it, and onClickedFromOutside stores the
 * preference and hides it. onDestroy drops the overlay's pending handler work.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.coloringbook.model.CppMethodCall
import com.syvinor.nurseryrhymespro.customview.CustomHandAnimation
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData

import app.layout.LayoutHelper


import logging.Logger

class DemoMixedGameFragment : LearnDemoFragment(), CustomHandAnimation.DemoCallback {

    companion object MixedGameFragmentFactory {
        const val TAG: String = "DemoMixedGameFragment"
        const val AUTOMATE_START_DELAY: Long = 100
        const val AUTOMATE_INITIAL_DELAY: Long = 100
        const val MAX_MOVE: Int = 3

        /**
         * actType is stored under "learn_pack_type" with putSerializable, and onCreate reads it
         * back with getString; the default is an empty string.
         */
        fun getInstance(obj: LActFindGameObj, actType: String = ""): DemoMixedGameFragment {

            val demoMixedGameFragment = DemoMixedGameFragment()
            val args = Bundle(1)

            args.putSerializable("learn_activity_obj", obj)
            args.putSerializable("learn_pack_type", actType)

            demoMixedGameFragment.arguments = args

            return demoMixedGameFragment
        }
    }

    private val mClickPoints: ArrayList<PointF> = ArrayList()
    private val mHandPoints: ArrayList<PointF> = ArrayList()
    private var mCurrClickPointPos: Int = 0
    private var mMoveHandHeight: Int = 0
    private var mMoveHandWidth: Int = 0
    private var mPanelSize: Int = 0
    /**
     * This is assigned in onCreate, so reading it before onCreate throws.
     */
    private lateinit var obj: LActFindGameObj
    private var mCurrBitmap: Bitmap? = null
    private var mCorners: Float = 0F
    private var mPackType: String? = null
    /**
     * True only when the preference says the demo was never clicked and PackUtil reports a mixed
     * pack.
     */
    private var mTapMeHelpEnabled: Boolean = false
    private var mTapMeNotClickedEver: Boolean = false
    private var count: Int = 1
    private var handAnimation: CustomHandAnimation? = null
    private var mInitialHandXPos = 0f
    private var mInitialHandYPos = 0f
    var isPaused: Boolean = false
    private var mTapMeHandView: CustomHandAnimation? = null
    private var mDemoCount: Int = 0
    private var frameWidth = 0
    private var frameHeight = 0
    private var doShowHandAnimation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked in onCreate, so a missing argument fails before any view is created.
        if (this.arguments?.containsKey("learn_activity_obj") != true) {
            throw NullPointerException("Should pass LearningItemObj")
        }
        obj = arguments?.getSerializable("learn_activity_obj") as LActFindGameObj
        Logger.log("MixedGameFrag", "::" +  obj);
        mPackType = arguments?.getString("learn_pack_type")
        // The default of true makes a first run count as never clicked.
        mTapMeNotClickedEver = PreferenceData.getInstance().getBooleanData("DemoFirstTime", true);
        mTapMeHelpEnabled = mTapMeNotClickedEver && PackUtil.isMixedPack(mPackType)
        CppMethodCall.`constructor`()
    }

    private fun init() {

        // 65% of the device height: a height of 1000 gives 650.
        mPanelSize = (DeviceConfig.Height.times(.7f).minus(DeviceConfig.Height * .025f * 2)).toInt()
        // Corners are 6% of the panel for a CB pack (650 gives 39) and 0 otherwise.
        mCorners =
            if (PackUtil.isCBPack(mPackType)) {
                mPanelSize.times(0.06f)
            } else {
                0f
            }
        // The frame height uses the same formula as the panel, and the frame width is 70% of the
        // device width.
        frameHeight = (DeviceConfig.Height.times(.7f).minus(DeviceConfig.Height * .025f * 2)).toInt()
        frameWidth = (DeviceConfig.Width.times(.7f)).toInt()
        // frameWidth and frameHeight must be set before setHandAnimation, which centres the hand
        // using them.
        initBitmap()
        setHandAnimation()
        LayoutHelper.initParams(requireView().findViewById<GlideImageView>(R.id.img), frameWidth, frameHeight)
        // The play button is a square of 12.5% of the device height: 1000 gives 125.
        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.demo_play_btn), (DeviceConfig.Height * .125).toInt(), (DeviceConfig.Height * .125).toInt())
    }

    @Suppress("KotlinConstantConditions")
    private fun initBitmap() {
        val img = requireView().findViewById<GlideImageView>(R.id.img)

        img.load(obj.thumb)
    }

    /**
     * Wraps the bitmap in a RoundedBitmapDrawable with the given corner radius.
     */
    private fun roundedDrawable(mCurrBitmap: Bitmap?, radius: Float): RoundedBitmapDrawable {
        var rDrawable: RoundedBitmapDrawable?
        rDrawable = RoundedBitmapDrawableFactory.create(resources, mCurrBitmap)
        rDrawable!!.cornerRadius = radius
        return rDrawable
    }


    /**
     * setting the automation related things
     */
    private fun setHandAnimation() {

        // Each call builds a new overlay with the application context and adds it to the root
        // layout when that layout is found.
        handAnimation = CustomHandAnimation(AppController.getInstance().applicationContext)
        val view: ConstraintLayout? =
            requireView().findViewById<ConstraintLayout>(R.id.id_learn_mixed_game)
        if (view != null) {
            view.addView(handAnimation)
        }
        // The hand is sized to half the frame height, and its width comes from
        // LayoutHelper.widthProportional for the pointer drawable.
        val offest = (frameHeight * .5f).toInt()
        val handWidth: Int = LayoutHelper.widthProportional(context, R.drawable.ic_hand_pointer_red, offest)

        // The hand sits near the frame centre, shifted by a quarter of the hand width: frameWidth
        // 1400 and handWidth 200 give 700 − 50 = 650.
        val moveHandXPos: Int = (frameWidth / 2 - (0.25f * handWidth)).toInt()
        // The vertical shift is 5% of the hand width: frameHeight 650 gives 325 − 10 = 315.
        val moveHandYPos: Int = (frameHeight / 2 - (0.05f * handWidth)).toInt()

        // The position is passed Y first, then X.
        handAnimation?.setHandAnimation(moveHandYPos, moveHandXPos, R.drawable.ic_hand_pointer_red, offest)
        // doShowHandAnimation is only assigned at its declaration, so false is passed here.
        handAnimation?.setScaleAnimation(doShowHandAnimation)
        handAnimation?.setDemoCalllBack(this)
        handAnimation?.setFrameCalllBack(object : CustomHandAnimation.FrameCallback {
            override fun docontinousAnimWithDelay() {
                // Nothing to do between frames in this demo
            }
        })
    }

    /**
     * Called by the overlay through DemoCallback, and it rebuilds the overlay with
     * setHandAnimation.
     */
    override fun doHandAnim() {
        setHandAnimation()
    }


    override fun onClickedFromOutside() {
        count = 0
        // Writing false here means later onCreate calls read it and leave tap-me help off.
        PreferenceData.getInstance().setBooleanData("DemoFirstTime", false)
        if (handAnimation?.handanim != null) handAnimation?.handanim?.clearAnimation()
        // The hand's animation is cleared before the overlay is hidden.
        handAnimation?.visibility = View.INVISIBLE

    }

    override fun onDestroy() {
        super.onDestroy()
        if (handAnimation != null) {
            if (handAnimation?.handler != null) {
                // A null token removes every pending callback and message, so none run on the
                // overlay after destroy.
                handAnimation?.handler?.removeCallbacksAndMessages(null)
            }
        }
        if (handAnimation?.handanim != null) {
            handAnimation?.handanim?.clearAnimation()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mixed_game_demo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onPause() {
        super.onPause()
        // isPaused is public, so other code can read the paused state; this class only ever sets
        // it to true.
        isPaused = true
    }

}

/*
 * Runs a self-playing coloring-book demo inside a square panel whose size comes from the screen
 * height. Once the view exists, init computes the sizes and the palette. Each startDemo reloads
 * the picture through resetUI, then either shows a pulsing tap-me hand or, for an unsaved picture,
 * picks three target points and walks a hand icon to each. Every arrival starts a FloodFillTask
 * that paints the shared mCurrBitmap in place off the UI thread; when it completes, the panel is
 * redrawn and automate either moves on to the next point or fades the hand and restarts the round.
 * stopDemo cancels pending runnables, animations and the task, and onStart and onStop bracket the
 * whole cycle.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo

import common.BitmapLoader
import logging.Logger
import common.ShapeDrawableFactory
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.layout.LayoutHelper
import app.resources.ViewIds
import app.ui.ResourceManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.coloringbook.model.CppMethodCall
import com.syvinor.nurseryrhymespro.customview.CustomHandAnimation
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import java.util.Random

/**
 * Display CB for automatic Demo
 */
class DemoCBFragment : LearnDemoFragment(), CustomHandAnimation.FrameCallback {

    /**
     * Side length in pixels of the square panel; the bitmaps, hand sizes, start position and click
     * bands are derived from it.
     */
    private var mPanelSize: Int = 0
    private var mCurrBitmap: Bitmap? = null
    /**
     * Index of the next target in mHandPoints and mClickPoints. It runs from 0 to 3, and a value
     * above 2 means the round's three fills are done.
     */
    private var mCurrClickPointPos: Int = 0
    /**
     * Fill palette built in init from the color names minus the black ones. isValidPixel also uses
     * it to accept pixels the demo has already filled.
     */
    private val mColors = ArrayList<Int>()
    /**
     * Top-left positions the hand image animates to; kept parallel, index for index, with
     * mClickPoints.
     */
    private val mHandPoints = ArrayList<PointF>()
    /**
     * Fill coordinates, each shifted right of its hand position by 27% of the hand width.
     */
    private val mClickPoints = ArrayList<PointF>()
    private var mMoveHandWidth: Int = 0
    private var mMoveHandHeight: Int = 0
    /**
     * Counts finished rounds; automate only considers showing the help hand when this is 1.
     */
    private var mDemoCount = 0
    /**
     * Start position of the hand: horizontally centred and 5% of the panel below its bottom edge.
     */
    private var mInitialHandXPos: Float = 0.toFloat()
    private var mInitialHandYPos: Float = 0.toFloat()
    private var mTapMeHandView: CustomHandAnimation? = null
    /**
     * Kept so that stopDemo can cancel a fill that is still running.
     */
    private var floodFillTask: FloodFillTask? = null

    private var mPackType: String? = null
    private var mTapMeHelpEnabled: Boolean = false
    /**
     * Read from the "DemoFirstTime" preference, which defaults to true.
     */
    private var mTapMeNotClickedEver: Boolean = false

    private var mCorners: Float = 0.toFloat()

    private lateinit var obj: LActCBObj

    /**
     * Fills the region around point with color by calling into native code on mCurrBitmap itself,
     * so no copy is made and the result is that same bitmap.
     */
    inner class FloodFillTask(val point: PointF, val color: Int) :
        AsyncTask<Void, Void, Bitmap?>() {

        override fun doInBackground(vararg params: Void?): Bitmap? {
            // Cancellation is checked both before and after the native fill, so a cancel that
            // arrives during the fill still returns null and ends the chain.
            if (isCancelled) return null
            val tolerance = 90
            CppMethodCall.floodFill(mCurrBitmap, point.x.toInt(), point.y.toInt(), color, Color.BLACK, tolerance)
            return if (isCancelled) null else mCurrBitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            // Skips cancelled runs and recycled bitmaps (onDestroyView recycles mCurrBitmap), so a
            // late result never redraws or restarts the demo.
            if (!isCancelled && bitmap != null && !bitmap.isRecycled) {
                refreshBitmap(bitmap)
                automate()
            }
        }
    }

    /** Automate the demo fragment as current mHandPoint Animation ends **/
    private fun automate() {
        // mMoveHandRunnable increments the index before each fill, so after the third fill it is 3
        // and the round ends here.
        if (mCurrClickPointPos > 2) {
            mDemoCount++
            val moveHandImage = requireView().findViewById<ImageView>(ViewIds.move_hand_img)
            moveHandImage?.let {
                it.animate()
                    .alpha(0f).setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                    .setStartDelay(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                    .withEndAction {
                        // After the first round, the help hand is only shown for a mixed pack
                        // whose preference flag is false; in every other case the demo restarts
                        // after a short delay.
                        if (mDemoCount == 1 && !mTapMeNotClickedEver && PackUtil.isMixedPack(mPackType)) {
                            initHelp()
                        } else {
                            mUiHandler?.postDelayed(mDelayedStartDemoRunnable, DemoCBFragment.AUTOMATE_START_DELAY)
                        }
                    }
                    .start()
            }
        } else {
            // Fewer than three fills are done, so the hand is sent to the next target.
            mUiHandler?.postDelayed(mMoveHandRunnable, DemoCBFragment.AUTOMATE_INITIAL_DELAY)
        }
    }

    /**
     * Euclidean distance truncated to an Int. For example, (0,0) to (300,400) gives 500, which
     * mMoveHandRunnable turns into a 2000 ms move.
     */
    private fun distance(x: Float, y: Float, x1: Float, y1: Float): Int {
        return Math.sqrt(Math.pow(Math.abs((x1 - x).toDouble()), 2.0) + Math.pow(Math.abs((y1 - y).toDouble()), 2.0)).toInt()
    }

    private fun generateClickPoints() {
        if (!mHandPoints.isEmpty()) {
            mHandPoints.clear()
        }
        val random = Random()
        var xPosHand = mInitialHandXPos
        var yPosHand = mInitialHandYPos
        // Example: a 650 px panel needs each new point to be more than 130 px from the previous
        // one on at least one axis.
        val minDistance = (mPanelSize * 0.2f).toInt() // min movement allowed to move hand icon, decrease this if getting isValidPixel as false
        // Splits the panel into MAX_MOVE horizontal bands and picks one point per band, top to
        // bottom. With a 600 px panel and a 72 px hand, band 0 spans y 30 to 200, band 1 spans 200
        // to 400, and band 2 spans 400 to 600 minus half the hand height, with x between 36 and
        // 528.
        for (i in 0..2) {
            val movableParentRect = Rect()
            movableParentRect.left = mMoveHandWidth / 2
            movableParentRect.top = if (i == 0) (mPanelSize * 0.05f).toInt() else i * mPanelSize / MAX_MOVE
            movableParentRect.right = mPanelSize - mMoveHandWidth
            movableParentRect.bottom = if (i == 2) mPanelSize - mMoveHandHeight / 2 else (i + 1) * mPanelSize / MAX_MOVE
            // Rejection sampling: candidates start at 0, so contains discards any that fall left
            // of or above the band. The loop only exits once a candidate passes both the distance
            // test and isValidPixel.
            while (true) {
                val hX = random.nextInt(movableParentRect.right)
                val hY = random.nextInt(movableParentRect.bottom)
                if (movableParentRect.contains(hX, hY)) {
                    val cX = hX + (mMoveHandWidth * 0.27f).toInt()
                    // The distance test compares the new click x against the previous hand x,
                    // which on the first pass is the start position.
                    if ((Math.abs(xPosHand - cX) > minDistance || Math.abs(yPosHand - hY) > minDistance) && isValidPixel(cX, hY)) {
                        // find clickpoint, offset is +27% of mMoveHandIcon Width
                        // Allow point only if it has min dist & has valid color pixel
                        mHandPoints.add(PointF(hX.toFloat(), hY.toFloat()))
                        mClickPoints.add(PointF(cX.toFloat(), hY.toFloat()))
                        xPosHand = hX.toFloat()
                        yPosHand = hY.toFloat()
                        break
                    }
                }
            }
        }
    }

    /**
     * @return if colors red(236), green(236), blue(236) which are present in outer CB are avoided
     */
    private fun isValidPixel(x: Int, y: Int): Boolean {
        // Returning false here makes generateClickPoints reject the candidate and keep sampling.
        if (mCurrBitmap == null || mCurrBitmap!!.isRecycled) {
            Logger.log(TAG, "isValidPixel:: mCurrBitmap is null or recycled")
            return false
        }
        // A coordinate equal to the width or height passes this test, but getPixel then throws
        // IllegalArgumentException, which the catch below turns into false.
        if (x > mCurrBitmap!!.width || y > mCurrBitmap!!.height) {
            Logger.log(TAG, "isValidPixel:: mCurrBitmap is null or recycled")
            return false
        }
        val colorPoint = try {
            if (mCurrBitmap == null) {
                Color.BLACK
            } else {
                mCurrBitmap!!.getPixel(x, y)
            }
        } catch (e: IllegalArgumentException) {
            return false
        } catch (e: IllegalStateException) {
            return false
        }
        // Splits the ARGB int into its 8-bit channels so the 236 grey can be tested regardless of
        // alpha.
        val colorRed = colorPoint shr 16 and 0xFF // extract the red
        val colorGreen = colorPoint shr 8 and 0xFF // extract the green
        val colorBlue = colorPoint shr 0 and 0xFF // extract the blue
        Logger.log(TAG, "isValidPixel:: Color.BLACK -> ${colorPoint == Color.BLACK}")
        Logger.log(TAG, "isValidPixel:: getRgbSameLessThan100 !rgb236 ${!(colorRed == 236 && colorGreen == 236 && colorBlue == 236)}")
        Logger.log(TAG, "isValidPixel:: getRgbSameLessThan100 Color.WHITE ${colorPoint == Color.WHITE}")
        Logger.log(TAG, "isValidPixel:: getRgbSameLessThan100 contains mColors ${mColors.contains(colorPoint)}")
        // Despite its name, this is true for an acceptable pixel: not black, not the 236 grey, and
        // either white or one of the palette colors.
        val isNotValid = colorPoint != Color.BLACK && !(colorRed == 236 && colorGreen == 236 && colorBlue == 236) && (colorPoint == Color.WHITE || mColors.contains(colorPoint))

        return isNotValid
    }

    private val mMoveHandRunnable = Runnable {
        if (isRemoving || isDetached) {
            return@Runnable
        }
        // The move starts from the previous click point, or from the start position for the first
        // target, and that is only used to scale the duration.
        val nextClickPoint = mHandPoints[mCurrClickPointPos]
        val currClickPoint = if (mCurrClickPointPos == 0) {
            PointF(mInitialHandXPos, mInitialHandYPos)
        } else {
            mClickPoints[mCurrClickPointPos - 1]
        }
        val actualClickPoint = mClickPoints[mCurrClickPointPos]

        // translate moving mHandPoint icon to reach nextClickPoint to execute floodfill
        val animDuration = (distance(currClickPoint.x, currClickPoint.y, nextClickPoint.x, nextClickPoint.y) * 4).toLong()
        val moveHandImage = requireView().findViewById<ImageView>(ViewIds.move_hand_img)
        moveHandImage?.let {
            it.animate().x(nextClickPoint.x).y(nextClickPoint.y).setDuration(animDuration).withEndAction {
                mCurrClickPointPos++
                // fill and automate back after completion
                val randomColor = mColors[Random().nextInt(mColors.size)]
                // The task is created at the end of the move, after the index has been advanced,
                // so its onPostExecute sees the updated count in automate.
                floodFillTask = FloodFillTask(actualClickPoint, randomColor)
                floodFillTask?.execute()
            }.start()
        }
    }

    private val mDelayedStartDemoRunnable = Runnable {
        if (!isRemoving && !isDetached) {
            startDemo()
        }
    }

    private fun getCBColorNames(otherColorRes: Int): ArrayList<String> {
        return ArrayList(resources.getStringArray(otherColorRes).toList())
    }

    private fun init() {
        // 70% of the screen height minus two 2.5% margins, so 0.65 × height. For a height of 1000
        // this gives a 650 px panel, 39 px corners on a CB pack, and a 78 px wide hand starting at
        // (325, 682.5).
        mPanelSize = (DeviceConfig.Height * 0.7f - (DeviceConfig.Height * 0.025f * 2)).toInt()
        mCorners = if (PackUtil.isCBPack(mPackType)) mPanelSize * 0.06f else 0f
        mMoveHandWidth = (mPanelSize * 0.12).toInt()
        mMoveHandHeight = LayoutHelper.heightProportional(context, R.drawable.hand_demo, mMoveHandWidth)
        mInitialHandXPos = mPanelSize / 2f
        mInitialHandYPos = mPanelSize * 1.05f
        val colorNameList: ArrayList<String> = getCBColorNames(R.array.colors)
        // Removes every name that also appears in the black color list before resolving names to
        // color ints.
        colorNameList.removeAll { getCBColorNames(R.array.black_colors).contains(it) }
        for (colorName in colorNameList) {
            mColors.add(ResourceManager.helper.getColorByName(context, colorName))
        }

        val playImage = requireView().findViewById<ImageView>(ViewIds.demo_play_btn)
        val widthHeight = (DeviceConfig.Height * 0.125).toInt()
        LayoutHelper.initParams(playImage, widthHeight, widthHeight)
        LayoutHelper.initParams(requireView().findViewById<ImageView>(ViewIds.move_hand_img), mMoveHandWidth, mMoveHandHeight)
    }

    private fun initBitmap() {
        // A saved coloring is shown as saved; otherwise the blank picture is used. Both are copied
        // to mutable ARGB_8888 so they can be scaled and drawn.
        val temp = BitmapLoader.loadBitmap(obj.cbSavedPath ?: obj.cbBlankPath)
        // If either load fails, the method returns before mCurrBitmap is replaced, leaving the
        // previous picture in place.
        val copy = temp?.copy(Bitmap.Config.ARGB_8888, true) ?: return
        val cbBitmap = Bitmap.createScaledBitmap(copy, mPanelSize, mPanelSize, true)

        // The blank picture is always what the emboss layer shows, whatever is shown in the panel.
        val tempFilledCB = BitmapLoader.loadBitmap(obj.cbBlankPath)
        val copyFilledCB = tempFilledCB?.copy(Bitmap.Config.ARGB_8888, true) ?: return
        val filledCBBitmap = Bitmap.createScaledBitmap(copyFilledCB, mPanelSize, mPanelSize, true)

        // Draws the scaled picture onto a white ARGB_8888 base, so transparent areas become white
        // and the flood fill works on a mutable bitmap of exactly panel size.
        mCurrBitmap = Bitmap.createBitmap(mPanelSize, mPanelSize, Bitmap.Config.ARGB_8888)
        mCurrBitmap?.let {
            val canvas = Canvas(it)
            canvas.drawColor(Color.WHITE)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isDither = true
            canvas.drawBitmap(cbBitmap, 0f, 0f, paint)
        }

        refreshBitmap(mCurrBitmap)

        val embossImage = requireView().findViewById<ImageView>(ViewIds.emboss_img)

        embossImage?.let {
            it.setImageDrawable(roundedDrawable(filledCBBitmap, mCorners))
        }
        // Safe to recycle here because its pixels have already been drawn into mCurrBitmap.
        cbBitmap.recycle()
    }

    private fun initHelp() {
        // Add tap me hand pointer anim on top of the image
        val context = AppController.getInstance().applicationContext
        mTapMeHandView = CustomHandAnimation(context)
        val anchor = requireView().findViewById<RelativeLayout>(ViewIds.hand_anim_parent)
        anchor?.let { it.addView(mTapMeHandView) }
        val handWidth = (mPanelSize * 0.5f).toInt()
        val handHeight = LayoutHelper.heightProportional(getContext(), R.drawable.hand_demo, handWidth)
        val defaultHandXPos = (mPanelSize / 2 - handHeight * 0.25f).toInt()
        val defaultHandYPos = (mPanelSize / 2 - handHeight * 0.05f).toInt()
        mTapMeHandView?.setHandAnimation(defaultHandYPos, defaultHandXPos, R.drawable.hand_demo, handWidth)
        mTapMeHandView?.setFrameCalllBack(this)
        mTapMeHandView?.setScaleAnimation(mTapMeHelpEnabled)
    }

    private fun refreshBitmap(bitmap: Bitmap?) {
        // Both lookups find the same view: it gets a white rounded background plus the rounded
        // bitmap with the same radius, so the corners line up.
        val whitePanel = requireView().findViewById<ImageView>(ViewIds.img)
        whitePanel?.let {
            it.background = ShapeDrawableFactory.create(Color.WHITE, mCorners.toInt())
        }
        val imgView = requireView().findViewById<ImageView>(ViewIds.img)
        imgView?.let {
            it.setImageDrawable(roundedDrawable(bitmap, mCorners))
        }
    }

    private fun resetUI() {
        initBitmap()
        // Resets the index and returns the hand to its start position at full opacity, undoing the
        // move and fade left by automate.
        mCurrClickPointPos = 0
        val moveHandImage = requireView().findViewById<ImageView>(ViewIds.move_hand_img)
        moveHandImage?.let {
            it.x = mInitialHandXPos
        }

        val moveHandImage2 = requireView().findViewById<ImageView>(ViewIds.move_hand_img)
        moveHandImage2?.let {
            it.y = mInitialHandYPos
        }

        val moveHandImage3 = requireView().findViewById<ImageView>(ViewIds.move_hand_img)
        moveHandImage3?.let {
            it.alpha = 1f
        }
    }

    private fun roundedDrawable(bitmap: Bitmap?, cornerRadius: Float): RoundedBitmapDrawable {
        val temp = RoundedBitmapDrawableFactory.create(resources, bitmap)
        temp.cornerRadius = cornerRadius
        return temp
    }

    private fun startDemo() {
        // The picture is reloaded on every start, so each round begins from the saved or blank
        // state.
        resetUI()

        if (mTapMeHelpEnabled) {
            initHelp()
        } else {
            // Clears both point lists and any pending work before new points are generated, which
            // keeps mHandPoints and mClickPoints aligned at indices 0 to 2.
            stopDemo()
            // With a saved coloring, the picture stays static and no hand moves.
            if (obj.cbSavedPath != null) {
                // stay on the saved coloring
            } else {
                // start anim
                generateClickPoints()
                automate()
            }
        }
    }

    private fun stopDemo() {
        // When help is on, only the tap-me view is torn down, and the flag is cleared so that the
        // next startDemo runs the automatic fills instead.
        if (mTapMeHelpEnabled && mTapMeHandView != null) { // Tap Me help is ON
            mTapMeHandView!!.animate()?.cancel()
            // the hand's pulse runs on its own image: its end must no longer restart this demo
            mTapMeHandView!!.setFrameCalllBack(null)
            val anchor = requireView().findViewById<RelativeLayout>(ViewIds.hand_anim_parent)
            anchor?.let { it.removeView(mTapMeHandView) }
            mTapMeHelpEnabled = false
        } else {
            // Cancelling the hand animation keeps its end action from starting a fill, and
            // removing both runnables stops scheduled moves and restarts.
            mClickPoints.clear()
            mHandPoints.clear()
            val handImg = requireView().findViewById<ImageView>(ViewIds.move_hand_img)
            handImg?.let {
                it.animate().cancel()
            }
            mUiHandler?.removeCallbacks(mMoveHandRunnable)
            mUiHandler?.removeCallbacks(mDelayedStartDemoRunnable)
            floodFillTask?.cancel(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must implement DemoPlayCallback; any other host fails at attach with a
            // ClassCastException.
            setCallback(context as LearnDemoFragment.DemoPlayCallback)
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments and a missing key both end in a NullPointerException: the first
        // through !! on a null result, the second through the explicit throw.
        if (!arguments?.containsKey("learn_activity_obj")!!) {
            throw NullPointerException("Should pass LearningItemObj")
        }
        obj = arguments?.getSerializable("learn_activity_obj") as LActCBObj
        mPackType = arguments?.getString("learn_pack_type")
        mTapMeNotClickedEver = PreferenceData.getInstance().getBooleanData("DemoFirstTime", true)
        // Help is enabled only for a mixed pack while the preference still reports the first run.
        mTapMeHelpEnabled = mTapMeNotClickedEver && PackUtil.isMixedPack(mPackType)
        // Native setup is done here, before any FloodFillTask can run.
        CppMethodCall.constructor()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.demo_frag_cb_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mCurrBitmap != null && !mCurrBitmap!!.isRecycled) {
            mCurrBitmap!!.recycle()
        }
        // init appends to mColors on every onViewCreated, so clearing it here prevents duplicate
        // colors when the view is recreated.
        mColors.clear()
        mHandPoints.clear()
        mClickPoints.clear()
    }

    override fun onStart() {
        super.onStart()
        // Each time the fragment becomes visible, the demo restarts from a freshly loaded picture.
        startDemo()
    }

    override fun onStop() {
        super.onStop()
        // Stops scheduled moves, hand animations and fills while the fragment is not visible.
        stopDemo()
    }

    override fun docontinousAnimWithDelay() {
        // Restarts the round from scratch: stopDemo first clears the lists and pending work that
        // startDemo's non-help path relies on.
        stopDemo()
        startDemo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * @param args is treated as LActCBObj
     * Flow - refresh() -> startDemo() -> resetUI()
     */
    override fun refresh(args: Any?) {
        // Any argument that is not an LActCBObj is ignored and the current demo keeps running.
        if (args != null && args is LActCBObj) {
            obj = args
            startDemo()
        }
    }


    companion object {
        const val TAG = "DemoCBFragment"
        /**
         * Number of horizontal bands used by generateClickPoints, one hand target in each.
         */
        const val MAX_MOVE = 3
        const val AUTOMATE_INITIAL_DELAY = 100L
        const val AUTOMATE_START_DELAY = 100L

        /**
         * @param obj should not be null
         * @param actType - CB Type else pass empty string
         */
        fun getInstance(obj: LActCBObj, actType: String = ""): DemoCBFragment {
            val fragment = DemoCBFragment()
            // The pack type is stored under "learn_pack_type", which onCreate reads with
            // getString.
            val args = Bundle(1)
            args.putSerializable("learn_activity_obj", obj)
            args.putSerializable("learn_pack_type", actType)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Lays out and plays the reward animation that follows a tracing exercise: one or two animated
 * images, chosen and placed by the tracing object's letter and the first character's sprite action
 * type, plus background pieces for some objects. startAnimation must run first, because it stores
 * mActObj, which later methods read with !!, and it wires the frame and touch listeners. A tap
 * passes through onViewClicked into the image controllers and type3onclickAnimation, and the
 * frame-end callbacks in onFrameFinished then move each object through its named animations. Each
 * image's click count holds whether it still waits to be played: lastFrameCall or an end action
 * sets it to 0, and checkClickCount either reports completion to mListener or schedules the next
 * hand hint. The hint runs on the view's own handler, while delayed resets run on mHandler, and
 * clearView tears both down.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.util.Pair
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import common.BitmapLoader
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomHandAnimation
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.util.AnimationHelper
import com.syvinor.nurseryrhymespro.learning.util.FrameAnimationController
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.util.TracingUtilClass
import com.syvinor.nurseryrhymespro.player.PlayerManager
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import app.layout.LayoutHelper
import listener.TracingListener
import java.io.File

/**
 * Every PlayerManager.PlayerStateListener method has an empty body here; of
 * CustomHandAnimation.FrameCallback, docontinousAnimWithDelay is the one implemented, and the hand
 * view calls it once setHandAnimation registers this view with setFrameCalllBack.
 */
class TracingActionView : RelativeLayout, PlayerManager.PlayerStateListener,
    CustomHandAnimation.FrameCallback {
    /**
     * Set only by startAnimation. lastFrameCall, checkClickCount and the hand hint read it with
     * !!, so calling them before startAnimation throws.
     */
    private var mActObj: LActTracingObj? = null
    /**
     * Width of the area that holds the objects, centred on the screen; alignAnimationView gives
     * each object half of it.
     */
    private var totalWidth = 0
    /**
     * Left edge of that centred area, for example (2000 - 1600) / 2 = 200 on a 2000-pixel-wide
     * screen with totalWidth 1600.
     */
    private var mLeft = 0

    /**
     * Created on the first startAnimation and used for the 500 ms delayed resets; clearView drops
     * all of its pending posts. The hand hint does not use it but posts to the view's own handler.
     */
    var mHandler: Handler? = null
    /**
     * While true, onViewClicked starts nothing, and the per-image touch listener for "N" reports
     * the tap to callback with isHalfScreen true.
     */
    private var isHalfScreen = false

    private var mHandTap: CustomHandAnimation? = null
    /**
     * Kept as one instance so that removeHandAnimation can cancel exactly the hint posts made by
     * setFiveSecAnim.
     */
    private val hintRunnable = Runnable { setHandAnimation() }
    /**
     * Created and added only for "Z" in setType3SupportView; onFrameFinished starts it,
     * onFrameStopped pauses it, and clearView stops it.
     */
    private var upperCaseZAnimation: TimerClass? = null
    private var tracingUtil: TracingUtilClass? = null

    /**
     * Neck and nose labels exist only for "N" and stay null until the post in setType3SupportView
     * runs, which is why their animations use safe calls.
     */
    private var mNeckText: CustomTextView? = null
    private var mNoseText: CustomTextView? = null
    /**
     * Created on a tap for "rectangle" and removed from the layout when the video completes.
     */
    private var tvView: TracingVideoView? = null
    /**
     * Width of one lane divider for "c", set to 15% of the road width.
     */
    private var layoutWidth = 0

    /**
     * While true, onViewClicked starts no action animation, even though it still clears the hand
     * hint.
     */
    var isButtonClicked: Boolean = false

    var mListener: TracingListener? = null

    var callback: ActionCallback? = null

    /**
     * Only object "c" on the left image gets an interval pair (100, 3000); every other case passes
     * null to setInterval in loopAnimation.
     */
    val getInterval: (LFAImageView, LActTracingObj) -> kotlin.Pair<Long, Long>? =
        { parent: LFAImageView, event: LActTracingObj ->
            if (event.tracingObject == "c" && parent.id == R.id.left_img) {
                kotlin.Pair(100L, 3000L)
            } else {
                null
            }
        }

    /**
     * Returns true for every image and object; pauseTvView and resumeTvView pass the result to the
     * image media players.
     */
    val needToPause: (LFAImageView, LActTracingObj) -> Boolean =
        { parent: LFAImageView, event: LActTracingObj -> true }

    /**
     * Returns false for every object as written, so onViewClicked writes the shared
     * "ActionFirstTime" key and checkClickCount waits 5000 ms before each hint.
     */
    val isMultiObj: (LActTracingObj) -> Boolean = { event: LActTracingObj -> false }

    /**
     * False only for "rectangle", whose tap plays a video in type3onclickAnimation instead of the
     * image's action frames; a missing action folder is then not reported as an error.
     */
    val showActionAnim: (LFAImageView, LActTracingObj) -> Boolean =
        { parent: LFAImageView, event: LActTracingObj -> event.tracingObject != "rectangle" }

    /**
     * Returns false for every image and object, so loopAnimation and lastFrameCall never start the
     * loop controller.
     */
    val showLoopAnim: (LFAImageView, LActTracingObj) -> Boolean =
        { iv: LFAImageView, event: LActTracingObj -> false }

    val playSound: (LFAImageView, LActTracingObj) -> Boolean =
        { parent: LFAImageView, event: LActTracingObj -> true }

    /**
     * True for every object but "N": the whole layout's touch listener then routes taps through
     * tappedImage. For "N", loopAnimation gives each image its own listener so the neck and nose
     * labels can be told apart.
     */
    val isFullViewTouch: (LActTracingObj) -> Boolean =
        { mActObj: LActTracingObj -> mActObj.tracingObject != "N" }

    /**
     * Both constructors inflate the layout through init before any other method can look up the
     * child views.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * Inflates the action layout into this view. The shared first-time flag is seeded to true only
     * when absent, so a false stored by an earlier tap persists into later views.
     */
    fun init() {
        inflate(context, R.layout.image_action_tracing, this)
        if (!PreferenceData.getInstance().IsKeyContains("ActionFirstTime")) PreferenceData.getInstance()
            .setBooleanData(
                "ActionFirstTime", true
            )
    }

    fun setHalfScreen(isHalfScreen: Boolean) {
        this.isHalfScreen = isHalfScreen
    }

    /**
     * Sets callback, the ActionCallback; mListener, the TracingListener, is assigned directly
     * through its public property.
     */
    fun setListener(callback: ActionCallback) {
        this.callback = callback
    }

    /**
     * Entry point. It stores the object and sizes, attaches the tap listener, loads the sprite
     * folders into one or two images, sizes them, schedules the hand hint, adds the per-object
     * background and plays the start sound. If an image's bitmap bounds are null, it returns early
     * and skips every step after that point.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun startAnimation(totalWidth: Int, mActObj: LActTracingObj, tracingUtil: TracingUtilClass?) {
        this.mActObj = mActObj
        this.tracingUtil = tracingUtil
        this.totalWidth = totalWidth
        // Centres the area of width totalWidth on the screen; alignAnimationView measures both
        // halves from this offset.
        mLeft = (DeviceConfig.Width - totalWidth) / 2

        // Objects normally take 45% of the area, for example 1600 * 0.45 = 720; sprite action type
        // 3 uses the full width instead.
        var actionWidth = (totalWidth * 0.45f).toInt()
        if (mHandler == null) {
            mHandler = Handler()
        }

        // Reads only the first character object; a null charObjs list throws here.
        if (mActObj.charObjs!![0].spriteActionsType == 3) {
            actionWidth = totalWidth
        }

        // Returns false so the touch still reaches the children. Only ACTION_DOWN counts. Unless
        // the object is "N", a tap on a right image still waiting to be played acts on it, and
        // any other tap acts as a tap on the left image.
        setOnTouchListener { v: View?, we: MotionEvent ->
            if (we.action == MotionEvent.ACTION_DOWN) {
                // Reports whether the left image is animating on every ACTION_DOWN, even when
                // isFullViewTouch is false and a per-image listener handles the tap.
                val leftAnimView1 = findViewById<LFAImageView>(R.id.left_img)
                if (leftAnimView1 != null) {
                    callback?.onImageClicked(leftAnimView1.isAnimating, false)
                }
                if (isFullViewTouch(mActObj)) {
                    this@TracingActionView.onViewClicked(tappedImage(we), mActObj)
                }
            }
            false
        }

        // Each object's sprites sit under the learning directory in a folder named by the object
        // id, with Sprite1 for the left image and Sprite2 for the right one.
        val actionFile1 = File(
            LearnActivityConfig.getLearningDir(context).absolutePath + File.separator + mActObj.id +
                    File.separator + "Sprite1"
        )
        val actionFile2 = File(
            LearnActivityConfig.getLearningDir(context).absolutePath + File.separator + mActObj.id +
                    File.separator + "Sprite2"
        )

        // Sprite action types 1, 3, 8 and 10 use a single left image; every other type shows two
        // objects side by side.
        if (!((mActObj.charObjs!![0].spriteActionsType == 1)
                    || (mActObj.charObjs!![0].spriteActionsType == 3)
                    || (mActObj.charObjs!![0].spriteActionsType == 8)
                    || (mActObj.charObjs!![0].spriteActionsType == 10))
        ) {
            findViewById<LFAImageView>(R.id.left_img).visibility = VISIBLE
            findViewById<LFAImageView>(R.id.right_img).visibility = VISIBLE

            // Directories are loaded before getBounds, because the bounds come from the image
            // controllers that loopAnimation sets up.
            loopAnimation(findViewById(R.id.left_img), actionFile1, mActObj)
            loopAnimation(findViewById(R.id.right_img), actionFile2, mActObj)

            // A null bounds value returns from startAnimation at once, so no hint, background,
            // sound or zoom follows for that object.
            val bounds1 = getBounds(findViewById(R.id.left_img)) ?: return
            val bounds2 = getBounds(findViewById(R.id.right_img)) ?: return
            // The pair gets 90% of the action width, for example 720 * 0.9 = 648.
            alignAnimationView(
                findViewById(R.id.left_img),
                findViewById(R.id.right_img),
                (actionWidth * 0.9f).toInt(), mActObj, bounds1, bounds2
            )
            // Reads the per-id flag, defaulting to true: a first view shows the hand at once, and
            // later views wait 5 seconds. That key is written only in checkClickCount when
            // isMultiObj is true.
            val isFirstTime = PreferenceData.getInstance().getBooleanData(
                "ActionFirstTime" + mActObj.id, true
            )
            if (!isFirstTime) setFiveSecAnim(5000) else setHandAnimation()
        } else {
            findViewById<LFAImageView>(R.id.left_img).visibility = VISIBLE
            // Setting the right image's count to 0 makes checkClickCount and the hint wait only on
            // the left image in the single-object case.
            findViewById<LFAImageView>(R.id.right_img).setClickCount(0)
            loopAnimation(findViewById(R.id.left_img), actionFile1, mActObj)
            val bounds1 = getBounds(findViewById(R.id.left_img)) ?: return
            // Keeps the bitmap aspect ratio, for example width 720 with bounds 400 x 300 gives
            // height 720 / 400 * 300 = 540.
            val height = (actionWidth.toFloat() / bounds1.first * bounds1.second).toInt()
            alignSingleView(findViewById(R.id.left_img), actionWidth, height, mActObj, bounds1)
            // The single-object path reads the shared key that onViewClicked sets to false on the
            // first tap.
            val isFirstTime =
                PreferenceData.getInstance()
                    .getBooleanData("ActionFirstTime", true)
            if (!isFirstTime) setFiveSecAnim(5000) else setHandAnimation()
        }

        // Runs after the images are aligned, because "h" reads the right image's bounds, "l"
        // replaces the left image's layout, and "N" measures both images.
        setType3SupportView(mActObj)
        SoundService.playSound(context, R.raw.sfx_tracing_start)
        // Type 3 and the objects in doNotAnimate keep their size; all others grow from zero scale.
        if (mActObj.charObjs!![0].spriteActionsType != 3 && !doNotAnimate()) {
            zoomAnimation(findViewById(R.id.left_img))
            zoomAnimation(findViewById(R.id.right_img))
        }
    }

    /**
     * The right image wins only while it is visible, still waiting to be played (click count not
     * 0), and the touch point lies inside its frame. Otherwise the tap goes to the left image,
     * even when it falls elsewhere in the layout.
     */
    private fun tappedImage(we: MotionEvent): LFAImageView {
        val rightImg = findViewById<LFAImageView>(R.id.right_img)
        // The event coordinates come from this layout's listener, and the child's left, top, right
        // and bottom are in the same parent coordinates, so they compare directly.
        return if (rightImg != null && rightImg.visibility == VISIBLE && rightImg.getClickCount() != 0
            && we.x >= rightImg.left && we.x < rightImg.right
            && we.y >= rightImg.top && we.y < rightImg.bottom
        ) rightImg else findViewById(R.id.left_img)
    }

    /**
     * Places the left image when it is the only object. Type 3 is centred at the given size; "Z"
     * and "O" sit on the bottom edge; every other object is enlarged by 1.4 and centred
     * vertically.
     */
    private fun alignSingleView(
        leftView: LFAImageView, actionWidth: Int, actionHeight: Int,
        event: LActTracingObj, bounds: Pair<Int, Int>
    ) {
        // Type 3 resets the scale to 1 because this type skips zoomAnimation, which would
        // otherwise start from zero scale.
        if (event.charObjs!![0].spriteActionsType == 3) {
            LayoutHelper.setRelativeLayoutParams(
                leftView,
                actionWidth,
                actionHeight,
                (DeviceConfig.Width - actionWidth) / 2,
                0, 0, 0,
                RelativeLayout.CENTER_VERTICAL,
                0, 0, 0
            )
            leftView.scaleX = 1f
            leftView.scaleY = 1f
            return
        }

        var finalWidth = actionWidth
        var finalHeight: Int
        val marginLeft: Int
        var alignRule = 0
        var verticalRule = 0
        // "Z" keeps the given width and derives its height from the bitmap ratio, with the left
        // margin centring it horizontally.
        if (event.tracingObject == "Z") {
            finalHeight = (actionWidth.toFloat() / bounds.first * bounds.second).toInt()
            marginLeft = (DeviceConfig.Width - actionWidth) / 2
            verticalRule = RelativeLayout.ALIGN_PARENT_BOTTOM
        } else if (event.tracingObject == "O") {
            // "O" is 1.4 times wider, for example 720 becomes 1008; with bounds 400 x 300 its
            // height is 1008 / 400 * 300 = 756.
            val scaledWidth = actionWidth * 1.4f
            finalHeight = (scaledWidth / bounds.first * bounds.second).toInt()
            marginLeft = ((DeviceConfig.Width - scaledWidth) / 2).toInt()
            finalWidth = scaledWidth.toInt()
            verticalRule = RelativeLayout.ALIGN_PARENT_BOTTOM
        } else {
            // For example 720 * 1.4 = 1008 and bounds 400 x 500 give height 1260. On a 1000-pixel
            // screen that is clamped to 900, and the width becomes 900 / 500 * 400 = 720, keeping
            // the ratio.
            finalWidth = (actionWidth * 1.4f).toInt()
            finalHeight = (finalWidth.toFloat() / bounds.first * bounds.second).toInt()

            // keep the object within 90% of the screen height
            if (finalHeight > DeviceConfig.Height * 0.9f) {
                finalHeight = (DeviceConfig.Height * 0.9f).toInt()
                finalWidth = (finalHeight.toFloat() / bounds.second * bounds.first).toInt()
            }

            // The horizontal margin is taken after any clamp, so the narrower object stays
            // centred.
            marginLeft = (DeviceConfig.Width - finalWidth) / 2

            alignRule = RelativeLayout.CENTER_VERTICAL
        }
        LayoutHelper.setRelativeLayoutParams(
            leftView, finalWidth, finalHeight, marginLeft, 0,
            0, 0, alignRule, verticalRule, 0, 0
        )
    }

    /**
     * Places two objects, each centred in its own half of the area. The left margin is mLeft +
     * totalWidth / 4 - actionWidth / 2; the right one adds totalWidth / 2. With mLeft 200,
     * totalWidth 1600 and width 648, that gives 276 and 1076. "a" is placed from its own bitmaps.
     */
    @SuppressLint("ResourceType")
    private fun alignAnimationView(
        leftView: LFAImageView, rightView: LFAImageView, actionWidth: Int, event: LActTracingObj,
        bounds1: Pair<Int, Int>, bounds2: Pair<Int, Int>
    ) {
        // "S" shrinks both images to 80% of the width. The left keeps no vertical rule while the
        // right is aligned to the bottom, but the margins still use the unshrunk width.
        if (event.tracingObject == "S") {
            val scaledWidth = actionWidth * 0.8f
            val finalWidth = scaledWidth.toInt()
            var finalHeight = (scaledWidth / bounds1.first * bounds1.second).toInt()
            var margin =
                (mLeft + (this.totalWidth / 4 - actionWidth / 2))
            LayoutHelper.setRelativeLayoutParams(
                leftView, finalWidth, finalHeight, margin, 0,
                0, 0,
                0, 0, 0, 0
            )

            finalHeight = (scaledWidth / bounds2.first * bounds2.second).toInt()
            margin =
                (mLeft + (this@TracingActionView.totalWidth / 2
                        + (this@TracingActionView.totalWidth / 4
                        - actionWidth / 2)))
            LayoutHelper.setRelativeLayoutParams(
                rightView,
                finalWidth,
                finalHeight,
                margin,
                0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM,
                0, 0, 0
            )
        } else if (event.tracingObject == "h") {
            // "h" uses the full action width for both images, each centred vertically with its
            // height from its own bitmap ratio.
            var finalHeight = (actionWidth / bounds1.first.toFloat() * bounds1.second).toInt()
            var margin =
                (mLeft + (this.totalWidth / 4 - actionWidth / 2))
            LayoutHelper.setRelativeLayoutParams(
                leftView, actionWidth, finalHeight, margin,
                0, 0, 0, RelativeLayout.CENTER_VERTICAL, 0, 0, 0
            )

            finalHeight = (actionWidth / bounds2.first.toFloat() * bounds2.second).toInt()
            margin =
                (mLeft + (this@TracingActionView.totalWidth / 2
                        + (this@TracingActionView.totalWidth / 4
                        - actionWidth / 2)))
            LayoutHelper.setRelativeLayoutParams(
                rightView, actionWidth, finalHeight, margin,
                0, 0, 0, RelativeLayout.CENTER_VERTICAL, 0, 0, 0
            )
        } else if (event.tracingObject == "x") {
            // "x" shrinks the left image to 90% and widens the right one to 130%. Both margins use
            // the unscaled width, so the wider right image extends further right from the same
            // start.
            val scale = .9f
            val finalWidth = actionWidth * scale
            var finalHeight = (finalWidth / bounds1.first * bounds1.second).toInt()
            var margin =
                (mLeft + (this.totalWidth / 4 - actionWidth / 2))
            LayoutHelper.setRelativeLayoutParams(
                leftView, finalWidth.toInt(), finalHeight, margin,
                0, 0, 0, RelativeLayout.CENTER_VERTICAL, 0, 0, 0
            )

            val rightwidth = actionWidth * 1.3f
            finalHeight = (rightwidth / bounds2.first.toFloat() * bounds2.second).toInt()
            margin =
                (mLeft + (this@TracingActionView.totalWidth / 2
                        + (this@TracingActionView.totalWidth / 4
                        - actionWidth / 2)))
            LayoutHelper.setRelativeLayoutParams(
                rightView, rightwidth.toInt(), finalHeight, margin,
                0, 0, 0, RelativeLayout.CENTER_VERTICAL, 0, 0, 0
            )
        } else if (event.tracingObject == "a") {
            // "a" places an airplane and an ambulance from the pack folder. If either bitmap is
            // missing, mListener hears fileNotFound and nothing is laid out.
            val actionFolder =
                PackUtil.getBitmapFolder(event.charObjs!![0].tracingDrawablePath!!, "Airplane.png")
            val vanFolder =
                PackUtil.getBitmapFolder(event.charObjs!![0].tracingDrawablePath!!, "Ambulance.png")
            if (actionFolder == null || vanFolder == null) {
                mListener?.fileNotFound()
                return
            }

            val sizePair = BitmapLoader.getFileBounds(actionFolder)
            // The airplane is 20% of the screen height, with its width from the file ratio. Its
            // left edge is set so its right edge lies 0.1 of its width from the screen's right
            // side.
            val imageHeight = (DeviceConfig.Height * 0.20f).toInt()
            val bitmapWidth = (imageHeight.toFloat() / sizePair.second * sizePair.first).toInt()
            leftView.setImageBitmap(BitmapLoader.decodeFile(actionFolder, bitmapWidth, imageHeight))
            // For example, a height of 1000 gives an image height of 200 and a top of 700 - 200 /
            // 1.16, about 527.
            val imageTop = DeviceConfig.Height * 0.70f - imageHeight / 1.16f
            LayoutHelper.setRelativeLayoutParams(
                leftView, bitmapWidth, imageHeight,
                (DeviceConfig.Width - 1.1f * bitmapWidth).toInt(), imageTop.toInt(),
                0, 0, 0, 0, 0, 0
            )

            // Drops END_OF so the right view can be centred on its own instead of following the
            // left one.
            LayoutHelper.removeRule(rightView, RelativeLayout.END_OF)

            // The ambulance is 35% of the screen height, centred horizontally and resting on the
            // bottom edge.
            val vanSizePair = BitmapLoader.getFileBounds(vanFolder)
            val vanHeight = (DeviceConfig.Height * 0.35f).toInt()
            LayoutHelper.setRelativeLayoutParams(
                rightView, (vanHeight.toFloat() / vanSizePair.second * vanSizePair.first).toInt(),
                vanHeight, 0, 0, 0, 0,
                RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM, 0, 0
            )

            // The road fills the screen width and the bottom 30% of the height behind the
            // vehicles.
            findViewById<ImageView>(R.id.support_view_1).background = BitmapDrawable(
                resources, BitmapLoader.decodeFile(
                    PackUtil.getBitmapFolder(
                        event.charObjs!![0].tracingDrawablePath!!,
                        "Road.png"
                    ), DeviceConfig.Width, (DeviceConfig.Height * 0.30f).toInt()
                )
            )
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_1),
                DeviceConfig.Width, (DeviceConfig.Height * 0.30f).toInt(),
                0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, 0, 0, 0
            )
            findViewById<ImageView>(R.id.support_view_1)?.visibility = VISIBLE

            // The shadow is scaled to the airplane's width and placed at the same left, 88% of the
            // airplane's height below its top.
            val shadowSizePair = BitmapLoader.getFileBounds(
                PackUtil.getBitmapFolder(
                    event.charObjs!![0].tracingDrawablePath!!,
                    "Shadow.png"
                )
            )
            val shadowHeight =
                (bitmapWidth.toFloat() / shadowSizePair.first * shadowSizePair.second).toInt()
            findViewById<ImageView>(R.id.support_view_2).setImageBitmap(
                BitmapLoader.decodeFile(
                    PackUtil.getBitmapFolder(
                        event.charObjs!![0].tracingDrawablePath!!,
                        "Shadow.png"
                    ),
                    bitmapWidth, shadowHeight
                )
            )

            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_2), bitmapWidth, shadowHeight,
                (DeviceConfig.Width - bitmapWidth - 0.1f * bitmapWidth).toInt(),
                (imageTop.toInt() + imageHeight * 0.88f).toInt(),
                0, 0, 0, 0, 0, 0
            )

            findViewById<ImageView>(R.id.support_view_2)?.visibility = VISIBLE
        } else {
            // The default case applies the side-by-side rule at full action width, with both
            // images centred vertically.
            val finalWidth = actionWidth
            var finalHeight = (finalWidth / bounds1.first.toFloat() * bounds1.second).toInt()
            var margin =
                (mLeft + (this.totalWidth / 4 - actionWidth / 2))
            LayoutHelper.setRelativeLayoutParams(
                leftView, finalWidth, finalHeight, margin,
                0, 0, 0, RelativeLayout.CENTER_VERTICAL, 0, 0, 0
            )

            finalHeight = (finalWidth / bounds2.first.toFloat() * bounds2.second).toInt()
            margin =
                (mLeft + (this@TracingActionView.totalWidth / 2
                        + (this@TracingActionView.totalWidth / 4
                        - actionWidth / 2)))
            LayoutHelper.setRelativeLayoutParams(
                rightView,
                finalWidth,
                finalHeight,
                margin,
                0,
                0,
                0,
                RelativeLayout.CENTER_VERTICAL,
                0,
                0,
                0
            )
        }
    }

    /**
     * Plays the extras for a tap once onViewClicked has started the action. "rectangle" shows a
     * video, and the other letters move or fade support views; objects not listed get nothing
     * extra.
     */
    @SuppressLint("NewApi")
    private fun type3onclickAnimation(view: LFAImageView, event: LActTracingObj) {
        // Runs for every tapped object before the per-letter branch, including "rectangle" with no
        // sprites.
        callback?.onRemoveCallBack(true)
        if (event.tracingObject == "rectangle") {
            // Without a sprite name, the rectangle counts as played at once, and checkClickCount
            // can finish the activity or reschedule the hint.
            if (event.charObjs!![0].sprites == null || AppUtils.isNullOrEmpty(event.charObjs!![0].sprites!![0])) {
                val leftImg = findViewById<LFAImageView>(R.id.left_img)
                leftImg.setClickCount(0)
                leftImg.setAnimating(false)
                checkClickCount()
                return
            }
            // The video box is sized from the left image. For example, an image height of 1055
            // gives a height of 1055 / 2.11 = 500 and a width of 500 / 1080 * 1920, about 888,
            // centred horizontally.
            val imageWidth = tracingUtil!!.imageWidth
            tvView = TracingVideoView(context)
            this.addView(tvView)
            val bounds = getBounds(findViewById(R.id.left_img)) ?: return
            val imageHeight = (imageWidth.toFloat() / bounds.first * bounds.second).toInt()
            val height = (imageHeight / 2.11f).toInt()
            val finalWidth = (height / 1080f * 1920f).toInt()
            val margin = (DeviceConfig.Width - finalWidth) / 2
            LayoutHelper.setRelativeLayoutParams(
                tvView!!, finalWidth, height, margin,
                (DeviceConfig.Height - imageHeight) / 2 + (imageHeight / 4.26f).toInt(),
                0, 0, 0, 0, 0, 0
            )
            tvView?.visibility = VISIBLE

            val tvViewLeftImageCo = findViewById<LFAImageView>(R.id.left_img)
            // The count is cleared before playback, so a second tap goes to the left image path
            // again; the animating flag still blocks a replay until completion.
            tvViewLeftImageCo.setClickCount(0)
            val folder: String? = PackUtil.getVideoFolder(
                event.charObjs!![0].tracingDrawablePath!!,
                event.charObjs!![0].sprites!![0] + ".mp4"
            )
            if (folder == null) {
                mListener?.fileNotFound()
                return
            }

            tvView?.setVideoPath(folder)
            tvView?.start()
            // On completion, the player is reset and the video view removed, then the left image
            // is marked played and idle so checkClickCount can run.
            tvView?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    mp?.reset()
                    removeView(tvView)
                    val leftImg = findViewById<LFAImageView>(R.id.left_img)
                    leftImg.setClickCount(0)
                    leftImg.setAnimating(false)
                    this@TracingActionView.checkClickCount()
                }
            })
        } else if (event.tracingObject == "z") {
            // For "z", only a tap on the right image clears its running view animation and
            // rotation.
            if (view.id == R.id.right_img) {
                findViewById<LFAImageView>(R.id.right_img).clearAnimation()
                AnimationHelper.stopObjectAnim()
                findViewById<LFAImageView>(R.id.right_img).rotation = 0f
            }
        } else if (event.tracingObject == "h") {
            // For "h", the right image's action loops while the helper moves it together with the
            // shadow in support_view_1, by minus 20% of the screen height.
            if (view.id == R.id.right_img) {
                view.getActionAnimController().setLooping(true)
                AnimationHelper.onclickUpAnimation(
                    view,
                    findViewById(R.id.support_view_1),
                    -(DeviceConfig.Height * 0.20f)
                )
            }
        } else if (event.tracingObject == "l") {
            // For "l", the left image rises 20% of the screen height over 1 s and returns over 1
            // s; it is marked played only after the second step ends.
            if (view.id == R.id.left_img) {
                val originalLeftPos = findViewById<LFAImageView>(R.id.left_img)
                originalLeftPos
                    .animate()
                    .y(originalLeftPos.top - DeviceConfig.Height * 0.20f)
                    .setDuration(1000)
                    .withEndAction {
                        originalLeftPos.animate()
                            .y(originalLeftPos.top.toFloat())
                            .setDuration(1000).withEndAction {
                                originalLeftPos.setAnimating(false)
                                view.setClickCount(0)
                                checkClickCount()
                            }.start()
                    }
                    .start()
            }
        } else if ((event.tracingObject == "a")) {
            // For "a", only the airplane (left) starts the helper's flight, together with its
            // shadow, with an offset of minus 20% of the screen width.
            if (view.id == R.id.left_img) {
                AnimationHelper.airPlaneAnim(
                    this,
                    view,
                    findViewById(R.id.support_view_2),
                    -(DeviceConfig.Width * 0.20f)
                )
            }
        } else if (event.tracingObject == "N") {
            // For "N", each image fades its own label out, in and out again, 800 ms per step.
            if (view.id == R.id.left_img) {
                mNeckText?.animate()?.alpha(0f)?.setDuration(800)
                    ?.withEndAction(object : Runnable {
                        override fun run() {
                            mNeckText?.animate()?.alpha(1f)?.setDuration(800)
                                ?.withEndAction(object : Runnable {
                                    override fun run() {
                                        mNeckText?.animate()
                                            ?.alpha(0f)?.setDuration(800)
                                    }
                                })
                        }
                    })
            } else if (view.id == R.id.right_img) {
                mNoseText?.animate()?.alpha(0f)?.setDuration(800)
                    ?.withEndAction {
                        mNoseText?.animate()?.alpha(1f)?.setDuration(800)
                            ?.withEndAction {
                                mNoseText?.animate()
                                    ?.alpha(0f)
                                    ?.setDuration(800)
                            }
                    }
            }
        } else if (event.tracingObject == "S") {
            // For "S", the shadow is shown fully opaque, and the right image's action starts
            // whichever image was tapped, unless it is already animating. onFrameChanged fades the
            // shadow again at frame 30.
            findViewById<ImageView>(R.id.support_view_2).visibility = VISIBLE
            findViewById<ImageView>(R.id.support_view_2).alpha = 1f
            val rightImgView = findViewById<LFAImageView>(R.id.right_img)

            if (!rightImgView.isAnimating) {
                if (showActionAnim(rightImgView, event)) {
                    rightImgView.getLoopAnimController().stop()
                    rightImgView.getActionAnimController().start()
                    rightImgView.getActionAnimController().setLooping(false)
                    rightImgView.getActionAnimController().setReverse(
                        animateReverse(
                            rightImgView, event
                        )
                    )
                }
                rightImgView.setAnimating(true)
            }
        }
    }

    /**
     * Reverse playback is used only for the right image of "z"; every other image plays forward.
     */
    private fun animateReverse(leftView: ImageView, event: LActTracingObj): Boolean {
        return event.tracingObject == "z" && leftView.id == R.id.right_img
    }

    /**
     * Prepares one image: its two sprite folders, the action sound, the interval and the frame
     * callbacks, plus a per-image tap listener when taps are not routed by the whole layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun loopAnimation(img: LFAImageView?, dir: File, event: LActTracingObj) {
        if (img == null) return
        img.setDirectory(getDirectoryPath(img, dir, event))

        // A missing action folder is an error only when the action frames would be shown;
        // "rectangle" can run without one.
        if (img.isActionDirectoryNotExist && showActionAnim(img, event)) {
            mListener?.fileNotFound()
            return
        }

        // The action sound is expected at Sound/ActionSound.mp3 inside the same sprite folder.
        val soundPath = File(dir, "Sound/" + "ActionSound.mp3").toString()

        img.initializeSound(soundPath)
        img.setInterval(getInterval(img, event))
        img.init(0)
        // With no loop folder, the first action frame is drawn so the image is not blank before
        // its first tap.
        if (img.isLoopDirectoryNotExist) {
            img.getActionAnimController().drawInitialFrame()
        }
        // The listener forwards every frame change, end and stop to this view, so onFrameFinished
        // can chain the named animations.
        val iv = img
        img.getActionAnimController()
            .setOnAnimationListener(object : FrameAnimationController.OnFrameAnimationListener {
                override fun onFrameAnimChanged(currentBgRes: Int) {
                    this@TracingActionView.onFrameChanged(
                        iv.id, currentBgRes, event
                    )
                }

                override fun onFrameAnimEnd() {
                    this@TracingActionView.onFrameFinished(iv, event)
                }

                override fun onFrameAnimStopped() {
                    this@TracingActionView.onFrameStopped(iv, event)
                }
            })
        // Only "N" reaches this, because isFullViewTouch is false for it alone.
        if (!isFullViewTouch(event)) {
            img.setOnTouchListener { v: View?, we: MotionEvent ->
                if (we.action == MotionEvent.ACTION_DOWN) {
                    if (isHalfScreen) {
                        callback?.onImageClicked(iv.isAnimating, true)
                    }
                    this@TracingActionView.onViewClicked(iv, event)
                }
                false
            }
        }
        if (showLoopAnim(img, event)) {
            img.getLoopAnimController().start()
        }
    }

    /**
     * Picks the two folders handed to setDirectory; the default is LoopAnimation then
     * ActionAnimation. "Z" and "c" also set the animation name that onFrameFinished checks.
     */
    private fun getDirectoryPath(
        iv: LFAImageView,
        dir: File,
        event: LActTracingObj
    ): kotlin.Pair<File, File> {
        return when (event.tracingObject) {
            "Z" -> {
                // "Z" begins on its Start animation, which onFrameFinished later switches to Move.
                iv.setAnimation("Start")
                kotlin.Pair(File(dir, "Idle"), File(dir, "Start"))
            }

            "S" -> {
                // The left "S" image uses LoopAnimation for both folders; only the right image has
                // a separate action folder.
                if (iv.id == R.id.left_img) kotlin.Pair(
                    File(dir, "LoopAnimation"),
                    File(dir, "LoopAnimation")
                )
                else kotlin.Pair(File(dir, "LoopAnimation"), File(dir, "ActionAnimation"))
            }

            "a" -> {
                // For "a", only the right image has a Start action; the left uses Idle for both.
                if (iv.id == R.id.right_img) kotlin.Pair(File(dir, "Idle"), File(dir, "Start"))
                else kotlin.Pair(File(dir, "Idle"), File(dir, "Idle"))
            }

            "c" -> {
                // "c" begins on Roar, the first step of the Roar, ByeBye, Start, Move, Stop cycle
                // in onFrameFinished.
                iv.setAnimation("Roar")
                kotlin.Pair(File(dir, "LoopAnimation"), File(dir, "Roar"))
            }

            else -> kotlin.Pair(File(dir, "LoopAnimation"), File(dir, "ActionAnimation"))
        }
    }

    /**
     * Runs when an image's action frames end, and chains to the object's next named animation.
     * Branches that fall through restart the controller at the end; those that return stop the
     * chain or have already started it.
     */
    private fun onFrameFinished(iv: LFAImageView, event: LActTracingObj) {
        when (event.tracingObject) {
            "Z" -> if ((!iv.isSequenceAnimation && iv.isAnimating)) {
                // While the tap is in progress and no stop sequence is running, the end of Start
                // switches to a looping Move and starts the timer and the parallax background.
                if (iv.animationName == "Start") {
                    iv.setAnimation("Move")
                    iv.sprite1Animations(event.id, "Move")
                    iv.getActionAnimController().setLooping(true)
                    upperCaseZAnimation?.startAnimation()
                    startAnimating(event)
                }
                iv.getActionAnimController().reset()
            } else {
                // The sequence flag set by onFrameStopped leads here after Stop ends: the image is
                // marked played and reset to Start for the next tap.
                lastFrameCall(iv)
                iv.setAnimation("Start")
                iv.sprite1Animations(event.id, "Start")
                return
            }

            "a" -> {
                // Only the ambulance (right) chains. After Start it loops Move and drives off left
                // by ((W - w) / 2 + w), for example (2000 - 600) / 2 + 600 = 1300 pixels.
                if (iv.id == R.id.right_img) {
                    if (!iv.isSequenceAnimation && iv.isAnimating) {
                        iv.setSequenceAnimation(true)
                        iv.getActionAnimController().reset()
                        iv.sprite2Animations(event.id, "Move")
                        iv.getActionAnimController().setLooping(true)
                        iv.getActionAnimController().start()
                        AnimationHelper.mTASFa(
                            iv,
                            -((DeviceConfig.Width - iv.width) / 2 + iv.width).toFloat(),
                            event.id
                        )
                    } else {
                        // The ambulance's second end, with the sequence flag set, marks it played
                        // and reloads Start.
                        lastFrameCall(iv)
                        iv.sprite2Animations(event.id, "Start")
                    }
                }
                return
            }

            "z" -> {
                // The right "z" image replays its action once after 500 ms with the sequence flag
                // set. The next end, or any end on the left image, stops it and marks it played.
                if (!iv.isSequenceAnimation && iv.isAnimating && iv.id == R.id.right_img) {
                    iv.setSequenceAnimation(true)
                    mHandler?.postDelayed({
                        iv.getActionAnimController().start()
                    }, 500)
                    return
                }
                iv.getActionAnimController().stop()
                lastFrameCall(iv)
                return
            }

            "c" -> {
                // For "c", a tap plays Roar, and each end moves on to ByeBye, then Start, then
                // Move three times while the road scrolls, then Stop.
                if (!iv.isSequenceAnimation && iv.isAnimating) {
                    when (iv.animationName) {
                        "Start" -> {
                            iv.setAnimation("Move")
                            iv.sprite1Animations(event.id, "Move")
                            iv.getActionAnimController().setAnimCount(3)
                            startAnimating(event)
                        }

                        "Move" -> {
                            // Stop sets the sequence flag, so its own end goes to the else branch
                            // and returns the car to Roar.
                            iv.setSequenceAnimation(true)
                            iv.setAnimation("Stop")
                            iv.sprite1Animations(event.id, "Stop")
                            stopAnimatingCar()
                        }

                        "ByeBye" -> {
                            iv.setAnimation("Start")
                            iv.sprite1Animations(event.id, "Start")
                        }

                        "Roar" -> {
                            iv.setAnimation("ByeBye")
                            iv.sprite1Animations(event.id, "ByeBye")
                        }
                    }
                    // Each step is loaded reset and non-looping, then started below.
                    iv.getActionAnimController().reset()
                    iv.getActionAnimController().setLooping(false)
                } else {
                    lastFrameCall(iv)
                    iv.setAnimation("Roar")
                    iv.sprite1Animations(event.id, "Roar")
                    return
                }
            }

            else -> {
                // Any other object marks the image played straight after its action;
                // startAnimating acts only for "S" here.
                startAnimating(event)
                lastFrameCall(iv)
                animateReverse(iv, event)
                return
            }
        }

        iv.getActionAnimController().start()
    }

    /**
     * Moves each of the seven lane dividers back one screen width, undoing the position that
     * playRoadTranslate aimed for. It relies on the seven children that setType3SupportView adds
     * for "c".
     */
    private fun stopAnimatingCar() {
        AnimationHelper.stopRoadAnim()
        for (i in 0..6) {
            findViewById<RelativeLayout>(R.id.support_layout).getChildAt(
                i
            ).x =
                findViewById<RelativeLayout>(R.id.support_layout).getChildAt(
                    i
                ).x - DeviceConfig.Width
        }
    }

    /**
     * Starts the background motion tied to an object's animation; letters without a branch do
     * nothing.
     */
    private fun startAnimating(event: LActTracingObj) {
        when (event.tracingObject) {
            "Z" -> AnimationHelper.parallaxRunning(
                this, findViewById(R.id.support_view_1),
                findViewById(R.id.support_view_2), 2500, 0
            )

            "S" -> {
                // For "S", 500 ms after the right action ends, the left image is marked played and
                // the shadow hidden, so both objects complete on a single tap.
                mHandler?.postDelayed({
                    val leftImg = findViewById<LFAImageView>(R.id.left_img)
                    leftImg.setClickCount(0)
                    leftImg.setAnimating(false)
                    findViewById<ImageView>(R.id.support_view_2).visibility =
                        GONE
                }, 500)
            }

            "c" -> for (i in 0..6) {
                // Each lane divider is moved one screen width over 1000 ms, from its current x.
                AnimationHelper.playRoadTranslate(
                    findViewById<RelativeLayout>(R.id.support_layout).getChildAt(
                        i
                    ),
                    1000,
                    (findViewById<RelativeLayout>(R.id.support_layout).getChildAt(
                        i
                    ).x + DeviceConfig.Width).toInt()
                )
            }
        }
    }

    /**
     * Clearing the count at once stops tappedImage and the hint from targeting this image. The
     * idle flag, checkClickCount and the controller reset follow 500 ms later on mHandler, which
     * clearView can cancel.
     */
    private fun lastFrameCall(iv: LFAImageView) {
        iv.setClickCount(0)
        mHandler?.postDelayed(object : Runnable {
            override fun run() {
                iv.setAnimating(false)
                this@TracingActionView.checkClickCount()
                iv.setSequenceAnimation(false)
                iv.getActionAnimController().reset()
            }
        }, 500)
        if (showLoopAnim(iv, mActObj!!)) {
            iv.getLoopAnimController().start()
        }
    }

    /**
     * For "S", when the right image reaches frame 30, the shadow fades to transparent over 600 ms.
     */
    private fun onFrameChanged(
        id: Int,
        currentItem: Int,
        event: LActTracingObj
    ) {
        if (event.tracingObject == "S" && currentItem == 30) {
            if (id == R.id.right_img) {
                val shadowImg = findViewById<ImageView>(R.id.support_view_2)
                shadowImg.animate().alpha(0f).setDuration(600).start()
            }
        }
    }

    /**
     * For "Z", a stopped controller switches to a one-shot Stop with the sequence flag set and
     * pauses the timer. Its end then reaches the else branch of onFrameFinished; stopZAnimation is
     * one way to stop the controller.
     */
    private fun onFrameStopped(iv: LFAImageView, event: LActTracingObj) {
        if (event.tracingObject == "Z") {
            iv.setSequenceAnimation(true)
            iv.setAnimation("Stop")
            iv.getActionAnimController().setLooping(false)
            iv.sprite1Animations(event.id, "Stop")
            upperCaseZAnimation?.pauseAnimation()
            iv.getActionAnimController().reset()
            iv.getActionAnimController().start()
        }
    }

    override fun OnPlayerStateBuffering() {
    }

    override fun OnPlayerStateReady() {
    }

    override fun OnPlayerStateIdle() {
    }

    override fun OnPlayerStateEnd() {
    }

    /**
     * Pauses the video if it is playing, then both image media players. The players are skipped
     * when startAnimation has not yet set mActObj.
     */
    fun pauseTvView() {
        if (tvView != null && tvView!!.isPlaying) {
            tvView?.pause()
        }

        if (findViewById<LFAImageView>(R.id.left_img) != null && findViewById<LFAImageView>(R.id.right_img) != null) {
            if (mActObj == null) return
            if (findViewById<LFAImageView>(R.id.left_img) != null) findViewById<LFAImageView>(R.id.left_img)
                .pauseMediaPlayer(
                    needToPause(
                        findViewById(R.id.left_img),
                        mActObj!!
                    )
                )
            if (findViewById<LFAImageView>(R.id.right_img) != null) findViewById<LFAImageView>(R.id.right_img)
                .pauseMediaPlayer(
                    needToPause(
                        findViewById(R.id.right_img),
                        mActObj!!
                    )
                )
        }
    }

    fun resumeTvView() {
        // The video resumes only while the left image is still marked animating, which its
        // completion listener clears.
        if (tvView != null && findViewById<LFAImageView>(R.id.left_img).isAnimating) {
            tvView?.start()
        }

        if (findViewById<LFAImageView>(R.id.left_img) != null && findViewById<LFAImageView>(R.id.right_img) != null) {
            if (mActObj == null) return
            if (findViewById<LFAImageView>(R.id.left_img) != null) findViewById<LFAImageView>(R.id.left_img)
                .resumeMediaPlayer(
                    needToPause(
                        findViewById(R.id.left_img),
                        mActObj!!
                    )
                )
            if (findViewById<LFAImageView>(R.id.right_img) != null) findViewById<LFAImageView>(R.id.right_img)
                .resumeMediaPlayer(
                    needToPause(
                        findViewById(R.id.right_img),
                        mActObj!!
                    )
                )
        }
    }

    /**
     * Unlike pauseTvView, this does not touch the image media players.
     */
    fun stopTvView() {
        if (tvView != null && tvView!!.isPlaying) {
            tvView?.stopPlayback()
        }
    }

    /**
     * Called by the hand view. The hand is removed and the hint is posted again after 5 s, so it
     * keeps recurring until the objects are played.
     */
    override fun docontinousAnimWithDelay() {
        removeHandAnimation()
        setFiveSecAnim(5000)
    }

    /**
     * Posts to the view's own handler, which is null while the view is detached; nothing is then
     * scheduled. The delay is the caller's, not always five seconds.
     */
    fun setFiveSecAnim(delay: Long) {
        handler?.postDelayed(hintRunnable, delay)
    }

    fun removeHandAnimation() {
        // Clears the pending hint posts on the view's handler before the hand view is dropped.
        handler?.removeCallbacks(hintRunnable)
        mHandTap?.clearAnimation()
        removeView(mHandTap)
        mHandTap = null
    }

    /**
     * Builds the hand hint once and positions it after a post, so the hand view and the images
     * have been laid out.
     */
    private fun setHandAnimation() {
        // nothing left to hint when both objects have already been played
        val leftImg = findViewById<LFAImageView>(R.id.left_img)
        if (leftImg != null && leftImg.getClickCount() == 0) {
            val rightImg = findViewById<LFAImageView>(R.id.right_img)
            if (rightImg != null && rightImg.getClickCount() == 0) return
        }
        if (mHandTap == null) {
            mHandTap = CustomHandAnimation(context)
            this.addView(mHandTap)
        }
        mHandTap?.post(object : Runnable {
            override fun run() {
                val handTapBmp: Drawable? =
                    ContextCompat.getDrawable(context, R.drawable.hand_ani)
                mHandTap?.handanim?.setBackground(handTapBmp)
                // The hand is 1/2.8 of the screen height, for example 1080 / 2.8, about 385, with
                // its width from the drawable's ratio.
                val handTapHeight = DeviceConfig.Height / 2.8
                val handTapWidth =
                    handTapHeight / handTapBmp!!.intrinsicHeight.toFloat() * handTapBmp.intrinsicWidth.toFloat()
                val handWidth = handTapWidth.toInt()
                val handHeight = handTapHeight.toInt()
                LayoutHelper.setRelativeLayoutParams(
                    mHandTap?.handanim, handWidth, handHeight, 0,
                    0, 0, 0, 0, 0, 0, 0
                )
                mHandTap?.setFrameCalllBack(this@TracingActionView)
                mHandTap?.RemoveRule()
                // Without a tracing helper or anchor points, the hand is added but never moved.
                if (tracingUtil != null) {
                    val anchorPoints = tracingUtil!!.getAnchorPoints()
                    if (anchorPoints == null) return
                    val leftView = findViewById<LFAImageView>(R.id.left_img)
                    // The right image is targeted only when the left is done (0) and the right
                    // still waits (1); otherwise the hand goes to the left image.
                    if (leftView != null && leftView.getClickCount() == 0) {
                        val rightView = findViewById<LFAImageView>(R.id.right_img)
                        if (rightView != null && rightView.getClickCount() == 1) {
                            // No hint when the action frames are expected but the folder is
                            // missing.
                            if (findViewById<LFAImageView>(R.id.right_img).isActionDirectoryNotExist) {
                                if (showActionAnim(
                                        findViewById(R.id.right_img),
                                        mActObj!!
                                    )
                                ) return
                            }
                            val bounds = getBounds(findViewById(R.id.right_img)) ?: return
                            // Anchor points are in bitmap pixels and are scaled to the view, for
                            // example a 648-pixel view, a 400-pixel bitmap and an x of 200 give
                            // 324.
                            val x = (findViewById<LFAImageView>(R.id.right_img).width.toFloat() /
                                    bounds.first * anchorPoints[1].x).toInt()
                            val y = (findViewById<LFAImageView>(R.id.right_img).height.toFloat() /
                                    bounds.second * anchorPoints[1].y).toInt()
                            // The hand is shifted a third of its width left and a sixth of its
                            // height up from the anchor.
                            val handLeft = findViewById<LFAImageView>(R.id.right_img).left + x - handWidth / 3
                            val handTop = findViewById<LFAImageView>(R.id.right_img).top + y - handHeight / 6
                            mHandTap?.x = handLeft.toFloat()
                            mHandTap?.y = handTop.toFloat()
                            mHandTap?.setScaleAnimation(false)
                            return
                        }
                    }
                    if (findViewById<LFAImageView>(R.id.left_img).isActionDirectoryNotExist) {
                        if (showActionAnim(findViewById(R.id.left_img), mActObj!!)) return
                    }
                    val bounds = getBounds(findViewById(R.id.left_img)) ?: return
                    // The left image uses the first anchor point; the right image uses the second.
                    val x = (findViewById<LFAImageView>(R.id.left_img).width.toFloat() /
                            bounds.first * anchorPoints[0].x).toInt()
                    val y = (findViewById<LFAImageView>(R.id.left_img).height.toFloat() /
                            bounds.second * anchorPoints[0].y).toInt()
                    val handLeft = findViewById<LFAImageView>(R.id.left_img).left + x - handWidth / 3
                    val handTop = findViewById<LFAImageView>(R.id.left_img).top + y - handHeight / 6
                    mHandTap?.x = handLeft.toFloat()
                    mHandTap?.y = handTop.toFloat()
                    mHandTap?.setScaleAnimation(false)
                }
            }
        })
    }

    /**
     * Bounds come from the action controller when the loop folder is missing, and otherwise from
     * the loop controller. A null view throws on the !!.
     */
    private fun getBounds(view: LFAImageView?): Pair<Int, Int>? {
        return if (view!!.isLoopDirectoryNotExist)
            view.getActionAnimController()
                .getbitmapBounds() else
            view.getLoopAnimController()
                .getbitmapBounds()
    }

    /**
     * True while either image's animating flag is set; both images must be present.
     */
    val isViewAnimating: Boolean
        get() = (findViewById<LFAImageView>(R.id.left_img).isAnimating)
                || (findViewById<LFAImageView>(R.id.right_img).isAnimating)

    /**
     * When both counts are 0, the hint is removed and mListener is told the animation was played.
     * Otherwise, once neither image is animating, the next hint is scheduled.
     */
    fun checkClickCount() {
        if (findViewById<LFAImageView>(R.id.left_img).getClickCount() == 0
            && findViewById<LFAImageView>(R.id.right_img).getClickCount() == 0
        ) {
            if (isMultiObj(mActObj!!))
                PreferenceData.getInstance()
                    .setBooleanData("ActionFirstTime" + mActObj!!.id, false)
            removeHandAnimation()
            mListener?.onAnimationPlayed()
        } else if (!findViewById<LFAImageView>(R.id.left_img).isAnimating
            && !findViewById<LFAImageView>(R.id.right_img).isAnimating
        ) {
            // The default wait is 5000 ms; it drops to 100 ms only for a multi-object view not yet
            // marked as seen.
            var time: Long = 5000
            if (isMultiObj(mActObj!!)) {
                val isFirstTime = PreferenceData.getInstance().getBooleanData(
                    "ActionFirstTime" + mActObj!!.id,
                    true
                )
                if (isFirstTime) time = 100
            }
            setFiveSecAnim(time)
        }
    }

    /**
     * These objects are placed by their own rules and skip the zoom-in at start.
     */
    private fun doNotAnimate(): Boolean {
        return when (mActObj?.tracingObject) {
            "S" -> true
            "a" -> true
            "c" -> true
            "h" -> true
            "Z" -> true
            else -> false
        }
    }

    /**
     * Handles a tap on one image: it records that the action has been seen, removes the hint, and,
     * if no guard blocks it, starts the action, the sound and the extras.
     */
    private fun onViewClicked(parent: LFAImageView, event: LActTracingObj) {
        if (!isMultiObj(event)) {
            PreferenceData.getInstance().setBooleanData("ActionFirstTime", false)
        }
        removeHandAnimation()
        // Half-screen mode, an image already animating, or a button click ignores the tap; the
        // hint stays removed until checkClickCount posts it again.
        if (!isHalfScreen && !parent.isAnimating && !isButtonClicked) {
            if (showActionAnim(parent, event)) {
                parent.getLoopAnimController().stop()
                parent.getActionAnimController().start()
                parent.getActionAnimController().setLooping(false)
                callback?.onRemoveCallBack(true)
                // The number of action plays comes from the first character object's
                // actionAnimationCount.
                parent.getActionAnimController()
                    .setAnimCount(event.charObjs!![0].actionAnimationCount)
                parent.getActionAnimController().setReverse(animateReverse(parent, event))
            }
            if (playSound(parent, event)) {
                parent.playSound()
            }
            // The flag is set before type3onclickAnimation, so the "S" branch there skips the
            // right image when it is the one just started.
            parent.setAnimating(true)

            type3onclickAnimation(parent, event)
        }
    }

    /**
     * Grows the view from zero scale to full size over one second.
     */
    private fun zoomAnimation(view: LFAImageView) {
        view.scaleX = 0f
        view.scaleY = 0f

        view.animate()?.scaleX(1f)
            ?.scaleY(1f)?.setDuration(1000)
            ?.withEndAction { }
            ?.start()
    }

    /**
     * Cancels the hint and every post on mHandler before destroying the images, so no delayed
     * reset runs on a destroyed image. The support bitmaps and the lane dividers are then dropped.
     */
    fun clearView() {
        removeHandAnimation()
        mHandler?.removeCallbacksAndMessages(null)
        upperCaseZAnimation?.stopAnimation()
        AnimationHelper.stopParallax()
        if (findViewById<LFAImageView>(R.id.left_img) != null) findViewById<LFAImageView>(R.id.left_img).destroy()
        if (findViewById<LFAImageView>(R.id.right_img) != null) findViewById<LFAImageView>(R.id.right_img).destroy()
        findViewById<ImageView>(R.id.support_view_1).background = null
        findViewById<ImageView>(R.id.support_view_2).background = null
        findViewById<ImageView>(R.id.support_view_1).setImageBitmap(null)
        findViewById<ImageView>(R.id.support_view_2).setImageBitmap(null)
        findViewById<RelativeLayout>(R.id.support_layout).removeAllViews()
    }

    /**
     * Stopping the left controller is what onFrameStopped reacts to for "Z".
     */
    fun stopZAnimation() {
        findViewById<LFAImageView>(R.id.left_img).getActionAnimController().stop()
    }

    /**
     * onImageClicked reports whether the image was animating and which touch path saw the tap;
     * onRemoveCallBack is sent with true before each action.
     */
    interface ActionCallback {
        fun onImageClicked(isAnimating: Boolean, isHalfScreen: Boolean)
        fun onRemoveCallBack(isRemove: Boolean)
    }

    /**
     * Adds the background and support views for objects that need them; the other letters get
     * none.
     */
    private fun setType3SupportView(currentObj: LActTracingObj) {
        if (currentObj.tracingObject == "O") {
            val supportView1 = findViewById<ImageView>(R.id.support_view_1)

            // The "O" background is decoded at screen size, and its view is made a Width x Width
            // square.
            val supportbg =
                BitmapDrawable(
                    resources,
                    BitmapLoader.decodeFile(
                        PackUtil.getBitmapFolder(
                            currentObj.charObjs!![0].tracingDrawablePath!!,
                            "ACT1_O_BG.jpg"
                        ), DeviceConfig.Width, DeviceConfig.Height
                    )
                )
            supportView1.setBackground(supportbg)
            findViewById<ImageView>(R.id.support_view_1)?.visibility = VISIBLE
            // With -strip margins, for example Width 2000 and Height 1000 give a strip of 500, so
            // the square overhangs the screen by 500 above and below.
            val strip =
                (DeviceConfig.Width - DeviceConfig.Height) / 2
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_1), DeviceConfig.Width,
                DeviceConfig.Width, 0, -strip, 0, -strip, 0, 0, 0, 0
            )

            // One bubble drawable is shared by two views, each screen-wide with height W /
            // intrinsic width * intrinsic height; the first is mirrored.
            val bubbles = BitmapDrawable(
                resources,
                PackUtil.getBitmapFromFile(
                    currentObj.charObjs!![0].tracingDrawablePath!!,
                    "ACT1_O_Bubbles.png"
                )
            )

            val bubbleImg1 = ImageView(context)
            findViewById<RelativeLayout>(R.id.support_layout).addView(bubbleImg1)
            bubbleImg1.setImageDrawable(bubbles)

            val bubbleImg2 = ImageView(context)
            findViewById<RelativeLayout>(R.id.support_layout).addView(bubbleImg2)
            bubbleImg2.setImageDrawable(bubbles)

            val height =
                ((DeviceConfig.Width / bubbles.intrinsicWidth.toFloat()) * bubbles
                    .intrinsicHeight).toInt()

            LayoutHelper.initParams(bubbleImg1, DeviceConfig.Width, height, 0, 0, 0, 0)
            LayoutHelper.initParams(bubbleImg2, DeviceConfig.Width, height, 0, 0, 0, 0)

            bubbleImg1.scaleX = -1f

            findViewById<RelativeLayout>(R.id.support_layout)?.visibility = VISIBLE

            // The two bubble rows move to and fro 5% of the screen height in opposite directions
            // over 1000 ms.
            AnimationHelper.moveToAndFro(
                bubbleImg1, 1000,
                (bubbleImg1.top - DeviceConfig.Height * 0.05).toFloat()
            )
            AnimationHelper.moveToAndFro(
                bubbleImg2, 1000,
                (bubbleImg2.top + DeviceConfig.Height * 0.05).toFloat()
            )
        } else if (currentObj.tracingObject == "S") {
            // The rays go on support_view_2 in front of the images, and the "S" background fills
            // support_view_1.
            val bg = BitmapDrawable(
                resources, PackUtil.getBitmapFromFile(
                    currentObj.charObjs!![0].tracingDrawablePath!!,
                    "ACT1_S_Rays.png"
                )
            )
            findViewById<ImageView>(R.id.support_view_1).setBackground(
                BitmapDrawable(
                    resources,
                    BitmapLoader.decodeFile(
                        PackUtil.getBitmapFolder(
                            currentObj.charObjs!![0].tracingDrawablePath!!,
                            "ACT1_S_BG.jpg"
                        ), DeviceConfig.Width, DeviceConfig.Height
                    )
                )
            )
            findViewById<ImageView>(R.id.support_view_1)?.visibility = VISIBLE
            // For example, totalWidth 1600 gives a width of 640 and a height of 640 / 1.33, about
            // 481, which set the rays' offsets.
            val width = (totalWidth * 0.4f).toInt()
            val height = (width / 1.33f).toInt()
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_1), RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 0, 0, 0, 0, 0
            )
            findViewById<ImageView>(R.id.support_view_2).bringToFront()
            findViewById<ImageView>(R.id.support_view_2).setBackground(bg)
            val bgHeight = ((DeviceConfig.Width / bg.intrinsicWidth.toFloat()) * bg.intrinsicHeight).toInt()
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_2),
                DeviceConfig.Width, bgHeight, mLeft + width / 4, height / 4,
                -height / 4, -height / 2, 0, 0, 0, 0
            )
        } else if (currentObj.tracingObject == "l") {
            // A missing ladybug bitmap reports fileNotFound and leaves the left image as
            // alignSingleView placed it.
            val workBmp = PackUtil.getBitmapFromFile(
                currentObj.charObjs!![0].tracingDrawablePath!!,
                "Lady Bug.png"
            )
                ?: run {
                    mListener?.fileNotFound()
                    return
                }
            // The left image is replaced at width totalWidth * 0.5 / 1.6, for example 1600 gives
            // 500, at mLeft and centred vertically.
            val width = ((totalWidth * 0.5) / 1.6f).toInt()
            val height = (width / workBmp.width.toFloat() * workBmp.height).toInt()
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.left_img), width, height, mLeft,
                DeviceConfig.Height / 2 - height / 2, 0, 0, 0, 0, 0, 0
            )
        } else if (currentObj.tracingObject == "h") {
            // The shadow is sized to 45% of totalWidth divided by 1.4 and keeps its resource
            // ratio.
            val shadowSize = BitmapLoader.getResourceBounds(context, R.drawable.tracing_shadow)
            val shadowWidth = (totalWidth * 0.45f / 1.4f).toInt()
            val shadowHeight = (shadowWidth.toFloat() / shadowSize.first * shadowSize.second).toInt()
            findViewById<ImageView>(R.id.support_view_1)?.setImageBitmap(
                BitmapLoader.decodeResource(context, R.drawable.tracing_shadow, shadowWidth, shadowHeight)
            )
            val bounds = getBounds(findViewById(R.id.right_img)) ?: return
            val objectWidth = totalWidth * 0.45f
            // The object is taken as 45% of totalWidth wide and vertically centred; the shadow top
            // sits at objectTop + objectHeight / 1.28, and its left is mLeft + half the width +
            // half / 8.33.
            val objectTop =
                ((DeviceConfig.Height - (objectWidth / bounds.first * bounds.second).toInt()) / 2).toFloat()
            val shadowTop = (objectTop + objectWidth / bounds.first * bounds.second / 1.28f).toInt()
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_1), shadowWidth, shadowHeight,
                (mLeft.toDouble() + totalWidth * 0.5 + totalWidth * 0.5 / 8.33f).toInt(), shadowTop,
                0, 0, 0, 0, 0, 0
            )
            findViewById<ImageView>(R.id.support_view_1)?.visibility = VISIBLE
        } else if (currentObj.tracingObject == "c") {
            // The road is the full screen width and 20% of the screen height, below the middle by
            // one divider height.
            val roadWidth = DeviceConfig.Width
            val roadHeight = (DeviceConfig.Height * 0.2f).toInt()
            findViewById<ImageView>(R.id.support_view_1)?.visibility = VISIBLE
            findViewById<ImageView>(R.id.support_view_1).background = BitmapDrawable(
                resources,
                BitmapLoader.decodeFile(
                    PackUtil.getBitmapFolder(
                        currentObj.charObjs!![0].tracingDrawablePath!!,
                        "Road.png"
                    ), roadWidth, roadHeight
                )
            )
            val divider = BitmapDrawable(
                resources,
                BitmapLoader.decodeFile(
                    PackUtil.getBitmapFolder(
                        currentObj.charObjs!![0].tracingDrawablePath!!,
                        "DividerLine.png"
                    ), roadWidth, roadHeight
                )
            )
            layoutWidth = (roadWidth * 0.15f).toInt()
            val dividerHeight =
                (layoutWidth.toFloat() / divider.intrinsicWidth * divider.intrinsicHeight).toInt()
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_1), roadWidth, roadHeight, 0,
                DeviceConfig.Height / 2 + dividerHeight, 0, 0,
                RelativeLayout.CENTER_HORIZONTAL, 0, 0, 0
            )
            // The strip holding the dividers is centred on the road, half a road height below the
            // road's top.
            LayoutHelper.setRelativeLayoutParams(
                findViewById<RelativeLayout>(R.id.support_layout), DeviceConfig.Width, dividerHeight, 0,
                DeviceConfig.Height / 2 + dividerHeight + roadHeight / 2, 0, 0,
                RelativeLayout.CENTER_HORIZONTAL, 0, 0, 0
            )
            val gap = DeviceConfig.Width * 0.1f
            // lane dividers start three slots off screen so they can scroll in
            for (i in 0..6) {
                // Divider i sits at (i - 3) * (layoutWidth + gap); Width 2000 gives a step of 300
                // + 200 = 500, so the dividers run from -1500 to 1500 and the three left ones
                // start off screen.
                val dividerView = ImageView(context)
                findViewById<RelativeLayout>(R.id.support_layout).addView(dividerView)
                dividerView.background = divider
                LayoutHelper.setRelativeLayoutParams(
                    dividerView, layoutWidth, dividerHeight,
                    (-(3 * (layoutWidth + gap)) + i * (layoutWidth + gap)).toInt(),
                    0, 0, 0, 0, 0, 0, 0
                )
            }
            findViewById<RelativeLayout>(R.id.support_layout)?.visibility = VISIBLE
        } else if (currentObj.tracingObject == "Z") {
            // "Z" shows one gate bitmap on both support views, brought in front of the images.
            findViewById<ImageView>(R.id.support_view_2)?.visibility = VISIBLE
            findViewById<ImageView>(R.id.support_view_1).bringToFront()
            findViewById<ImageView>(R.id.support_view_2).bringToFront()
            findViewById<ImageView>(R.id.support_view_1)?.visibility = VISIBLE
            val bounds = BitmapLoader.getFileBounds(
                PackUtil.getBitmapFolder(
                    currentObj.charObjs!![0].tracingDrawablePath!!,
                    "Z BG_Gate.png"
                )
            )
            // The gate height is the screen height divided by a factor chosen by DeviceRatio: 1.65
            // below 1.5, 1.3 from 2.0, otherwise 1.35; for example 1080 / 1.35 = 800.
            var factor = 1.35f

            if (DeviceConfig.DeviceRatio < 1.50f) {
                factor = 1.65f
            } else if (DeviceConfig.DeviceRatio >= 2.0f) {
                factor = 1.3f
            }

            val height = (DeviceConfig.Height / factor).toInt()
            val width = (height / bounds.second.toFloat() * bounds.first).toInt()
            val bmp = BitmapLoader.decodeFile(
                PackUtil.getBitmapFolder(
                    currentObj.charObjs!![0].tracingDrawablePath!!,
                    "Z BG_Gate.png"
                ), width, height
            )
            val drawable = BitmapDrawable(resources, bmp)
            findViewById<ImageView>(R.id.support_view_2).setBackground(drawable)
            findViewById<ImageView>(R.id.support_view_1).setBackground(drawable)
            // Both gate views are shifted left by width / 5.2, with width / 5.3 passed in the
            // third margin slot, and aligned to the bottom.
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_2), width, height,
                (-(width / 5.2f)).toInt(), 0, (-(width / 5.3f)).toInt(), 0,
                RelativeLayout.ALIGN_PARENT_BOTTOM, 0, 0, 0
            )
            LayoutHelper.setRelativeLayoutParams(
                findViewById(R.id.support_view_1), width, height,
                (-(width / 5.2f)).toInt(), 0, (-(width / 5.3f)).toInt(),
                0, RelativeLayout.ALIGN_PARENT_BOTTOM, 0, 0, 0
            )
            // The timer view is inserted at index 0, behind every other child.
            upperCaseZAnimation = TimerClass(context)
            this.addView(upperCaseZAnimation, 0)
            upperCaseZAnimation?.init(currentObj)
        } else if (currentObj.tracingObject == "N") {
            // labels are placed once the left image has been laid out
            findViewById<LFAImageView>(R.id.left_img).post {
                // The labels start transparent and only appear through the fades in
                // type3onclickAnimation.
                var lp: RelativeLayout.LayoutParams
                mNeckText = CustomTextView(context)
                mNeckText!!.setText("Neck")
                mNeckText!!.setAlpha(0f)
                mNeckText!!.setTextColor(Color.WHITE)
                mNeckText!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Width * 0.045f)
                lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )

                // Each label is 18% of the screen width, placed just below its image and 1/2.5 of
                // the image width in from its left edge.
                lp.width = (DeviceConfig.Width * 0.18).toInt()
                lp.topMargin = findViewById<LFAImageView>(R.id.left_img).bottom
                lp.leftMargin = (findViewById<LFAImageView>(R.id.left_img).left
                        + findViewById<LFAImageView>(R.id.left_img).width / 2.5).toInt()
                mNeckText!!.setLayoutParams(lp)
                this@TracingActionView.addView(mNeckText, lp)
                mNoseText = CustomTextView(context)
                mNoseText!!.setAlpha(0f)
                mNoseText!!.setText("Nose")
                mNoseText!!.setTextColor(Color.WHITE)
                mNoseText!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Width * 0.04f)
                lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp.width = (DeviceConfig.Width * 0.18).toInt()
                lp.topMargin = findViewById<LFAImageView>(R.id.right_img).bottom
                lp.leftMargin = (findViewById<LFAImageView>(R.id.right_img).left
                        + findViewById<LFAImageView>(R.id.right_img).width / 2.5).toInt()
                mNoseText!!.setLayoutParams(lp)
                this@TracingActionView.addView(mNoseText, lp)
            }
        }
    }
}

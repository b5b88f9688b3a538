/*
 * Plays a looping demo of a learning game: it lays out cards or badges from an AnimProperty, then
 * moves a hand image to show one move. setAttributes stores the property, creates the restart
 * handler and calls createAnimView. createAnimView builds the layout for the type, picks a random
 * source and target, and starts a scale-in whose end starts the hand. The hand's Animator end, the
 * memory-card Animation ends and the HelpLineView callback each advance the shared
 * isFirstCardClicked phase. The last step posts createView, which shrinks the view and rebuilds it
 * through RestartAnimationListener until clearHandler nulls the handler; startTimer,
 * startMemoryTimer and clearCounter separately manage an on-screen countdown.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CircleBadgeView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ParticleEffects
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LGameItems
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import app.layout.AssetImageLoader
import app.layout.DisplayHelper
import app.layout.LayoutHelper

import logging.Logger
import android.text.TextUtils

import org.json.JSONObject

import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit

class LearningAnimView : RelativeLayout, Animator.AnimatorListener, HelpLineView.OnAnimEndListener
    , Animation.AnimationListener{
    //class properties
    private var animProperty: AnimProperty? = null
    // Notified after each rebuild done by RestartAnimationListener, not after the first build
    // started from setAttributes.
    internal var mListener: OnDemoGameViewCreateListener? = null
    // Posts the countdown task; created by the timer starters and set back to null by
    // clearCounter.
    private var mHandler: Handler? = null
    // Drives the demo loop: createView is posted on it, and RestartAnimationListener stops
    // rebuilding once clearHandler sets it to null.
    private var handler: Handler? = null
    // Top-level item views in build order, so index i matches mImageLeft[i] and mImageTop[i].
    private val mImageArray = ArrayList<View>()
    // Filled only by the medium layout, in the same order as mImageArray; onAnimEnd finds the
    // target badge here by identity.
    private val imageViewCollection = ArrayList<CircleBadgeView>()
    private var mHandImage: ImageView? = null
    private var mTempLeft: Int = 0
    private var mTempTop: Int = 0
    var timerText: CustomTextView? = null
    private var mImageWidth: Int = 0
    private var mImageHeight: Int = 0
    private var fromX: Int = 0
    private var fromY: Int = 0
    private var toX: Int = 0
    private var toY: Int = 0
    private var mHandWidth: Int = 0
    private var mHandHeight: Int = 0
    // Phase flag shared by the callbacks: false before the first half of a round's move, true
    // while the second half is pending; createAnimView resets it.
    private var isFirstCardClicked: Boolean = false
    private var runnableTask: CountdownTimerTask? = null
    // When true, the end of the scale-in does not start the hand; nothing in this class sets it.
    var isHandAnimPlaying: Boolean = false
    // True when the source item's name is non-empty; selects the text face or the image face
    // background for revealed memory cards.
    var txtImage: Boolean = false
    // Memory-card flip halves loaded in memoryGameView: anim1 ends by showing the card's face,
    // anim2 ends by moving to the next step, and both report to this view.
    private var anim1: Animation? = null
    private var anim2: Animation? = null
    // Face-up card backgrounds for image cards and text cards, taken from the learning folder or
    // from bundled drawables.
    private var mWhiteToSet: Drawable? = null
    private var mWhiteToSetTxt: Drawable? = null
    // Per-item offsets, sized to mTotal in createAnimView and filled by arrangeImages.
    private var mImageLeft: IntArray? = null
    private var mImageTop: IntArray? = null
    // Source and target chosen by setAnimatingView; the callbacks cast them to whatever view type
    // the current layout built.
    private var fromAnimView: View? = null
    private var toAnimView: View? = null
    // Colour lookup parsed from AnimProperty.colorDetails by the medium layout; keys are item
    // names with underscores turned into spaces.
    var shortcutList: JSONObject = JSONObject()

    // Ends a round: shrinks the whole view to nothing around its centre in 500 ms, and fillAfter
    // keeps it collapsed until RestartAnimationListener rebuilds it.
    private val createView = Runnable {
        val set = ScaleAnimation(
            1f, 0f, 1f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        set.duration = 500
        set.interpolator = LinearInterpolator()
        set.fillAfter = true
        set.setAnimationListener(RestartAnimationListener(this))
        startAnimation(set)

    }

    //interface
    interface OnDemoGameViewCreateListener {
        /**
         * Called after each automatic rebuild of the demo.
         */
        fun onDemoGameViewCreate()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    //on animation end for hand animation
    override fun onAnimationEnd(animation: Animator) {
        // Reached when the hand's property animation ends. Types 0 and 3 come here twice per
        // round: the first end (flag false) starts the drag, and the second end (flag true) clears
        // the target's tint, hides the hand, plays particles and schedules the restart after 1000
        // ms.
        when (animProperty?.type) {
            0 -> {
                if (isFirstCardClicked) {
                    isFirstCardClicked = false
                    (toAnimView as ImageView).clearColorFilter()
                    mHandImage?.visibility = View.GONE
                    ParticleEffects.getInstance()
                        .particalFunction(toAnimView as ImageView, context as Activity,this)
                    handler?.postDelayed(createView, 1000)
                } else {
                    matchingGameStartDrag()
                }
            }

            // Type 1 continues from the withEndAction in startHandAnimation and from the
            // HelpLineView callback instead.
            1 -> return
            // Type 2 flips the source card on the first end and the target card on the second,
            // toggling the flag each time so the anim1 and anim2 handlers know which card is
            // moving.
            2 -> {
                ((if (isFirstCardClicked) {
                    isFirstCardClicked = false
                    toAnimView
                } else {
                    isFirstCardClicked = true
                    fromAnimView
                }) as ViewGroup).let { mCardAnimation(it, anim1!!) }
            }

            3 -> {
                if (isFirstCardClicked) {
                    isFirstCardClicked = false
                    (toAnimView as ImageView).clearColorFilter()
                    mHandImage?.visibility = View.GONE
                    ParticleEffects.getInstance()
                        .particalFunction(toAnimView as ImageView, context as Activity,this)
                    handler?.postDelayed(createView, 1000)
                } else {
                    matchingGameStartDrag()
                }
            }

        }

    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

    // Called by HelpLineView when the medium-game line finishes: clears the tint on the target
    // badge's second child, restores the badge colour, plays particles on its first child and
    // schedules the restart.
    override fun onAnimEnd() {
        (toAnimView as ViewGroup).getChildAt(1).let {
            (it as ImageView).clearColorFilter()
            mHandImage?.visibility = View.GONE

            animProperty?.let { it ->
                if (it.type == 1) {
                    // A failure in the lookup or in colour parsing is caught here, so the
                    // particles and the restart still follow.
                    try {
                        val index =
                            imageViewCollection.indexOf(toAnimView)
                        // Same key rule as matchingGameMediumView, e.g. ice_cream becomes ice
                        // cream.
                        val key = it.mImages[index].toString().replace(Regex("_"), " ")
                        val colorToSet =
                            if (shortcutList.has(key))
                                // The stored value is itself a JSON string, and its coloCode field
                                // holds the colour text.
                                Color.parseColor(JSONObject(shortcutList.getString(key).toString()).getString("coloCode"))
                            else
                                ContextCompat.getColor(context, R.color.gradientTopCyan)

                        imageViewCollection[index]?.resetLayout(colorToSet)
                    } catch (e: Exception) {
                    }
                }

            }

            ParticleEffects.getInstance().particalFunction(
                (toAnimView as ViewGroup).getChildAt(0) as ImageView,
                context as Activity ,this@LearningAnimView
            )

            handler?.postDelayed(createView, 1000)

        }

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    // Handles Animation ends: the two memory-card flip halves and the scale-in started by
    // showView.
    override fun onAnimationEnd(animation: Animation?) {
        when (animation) {
            // First half of a flip done: the moving card gets its face-up background and both
            // children shown, then anim2 completes the flip on the same card.
            anim1 -> {
                ((if (isFirstCardClicked) {
                    (fromAnimView as ViewGroup).let {
                        it.setBackground(if (txtImage) mWhiteToSetTxt else mWhiteToSet)
                        it.getChildAt(0).visibility = View.VISIBLE
                        it.getChildAt(1).visibility = View.VISIBLE
                    }
                    fromAnimView
                } else {
                    (toAnimView as ViewGroup).let {
                        it.setBackground(if (txtImage) mWhiteToSetTxt else mWhiteToSet)
                        it.getChildAt(0).visibility = View.VISIBLE
                        it.getChildAt(1).visibility = View.VISIBLE
                    }
                    toAnimView
                }) as ViewGroup).let { mCardAnimation(it, anim2!!) }
            }

            // Second half done. With the flag true only the source is open, so the hand glides
            // from the source centre to the target centre over 2000 ms, and its end returns to the
            // type 2 branch.
            anim2 -> {
                if (isFirstCardClicked) {
                    mHandImage?.x = (fromX + ((toAnimView as ViewGroup).width / 2)).toFloat()
                    mHandImage?.y = (fromY + (toAnimView as ViewGroup).height / 2).toFloat()
                    mHandImage?.animate()?.setStartDelay(0)
                        ?.translationX(
                            (toX + ((toAnimView as ViewGroup).width / 2)).toFloat()
                        )?.translationY(
                            (toY + (toAnimView as ViewGroup).height / 2).toFloat()
                        )?.setDuration(2000)
                        ?.setListener(this)
                        ?.start()

                } else {
                    // Both cards are open: hide the hand, raise both cards, play the folder
                    // animation together with a different open animation on each card, and restart
                    // after 2000 ms.
                    val anim_open_01: Animation =
                        AnimationUtils.loadAnimation(context.applicationContext, R.anim.open_01)
                    val anim_open_02: Animation =
                        AnimationUtils.loadAnimation(context.applicationContext, R.anim.open_02)
                    mHandImage?.visibility = View.GONE
                    (fromAnimView as ViewGroup).bringToFront()
                    (toAnimView as ViewGroup).bringToFront()

                    val anim_folder = AnimationUtils.loadAnimation(
                        context.applicationContext, R.anim.folder
                    )
                    (fromAnimView as ViewGroup).startAnimation(
                        setAnimRotateTrans(
                            anim_folder,
                            anim_open_02
                        )
                    )
                    (toAnimView as ViewGroup).startAnimation(
                        setAnimRotateTrans(
                            anim_folder,
                            anim_open_01
                        )
                    )
                    (fromAnimView as ViewGroup).visibility = View.INVISIBLE
                    (toAnimView as ViewGroup).visibility = View.INVISIBLE

                    handler?.postDelayed(
                        createView,
                        2000
                    )
                }
            }

            else -> if (!isHandAnimPlaying) {
                // The scale-in from showView ends here and starts the hand unless
                // isHandAnimPlaying is set.
                setAnimation()
            }
        }

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationStart(animation: Animation?) {

    }


    // Counts ms down in one-second ticks once run, writing the remaining time into timerText
    // through the given format string.
    class CountdownTimerTask(
        private val ms: Long,
        private val timerText: TextView? = null,
        private val text: String
    ) :
        Runnable {
        private var cTimer: CountDownTimer? = null
        /**
         * Remaining milliseconds at the last tick; stays 0 until the first tick.
         */
        var remainingMS: Long = 0

        /**
         * Calls onFinish, which cancels, then cancels again; both calls are skipped before run has
         * created the timer.
         */
        fun cancelTimer() {
            cTimer?.onFinish()
            cTimer?.cancel()
        }

        //measure timer
        override fun run() {
            cTimer = object : CountDownTimer(ms, 1000) {
                override fun onFinish() {
                    cancel()
                }

                override fun onTick(l: Long) {
                    remainingMS = l
                    timerText?.let {
                        // Example: l = 125000 gives minutes 02 and seconds 125 - 120 = 05, both
                        // inserted into text.
                        it.text = String.format(
                            text,
                            String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(l)),
                            String.format(
                                "%02d",
                                TimeUnit.MILLISECONDS.toSeconds(l) -
                                        TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(
                                                l
                                            )
                                        )
                            )
                        )
                    }
                }
            }.start()
        }
    }

    // Fills mImageLeft and mImageTop for two rows. Each row's free width (view width minus its
    // images) gives gaps of free × divider, and the remainder is split equally on both sides.
    // Example: width 1000, image 160, mTotal 4, divider 0.25: free 680, gap 170, one gap, start
    // (680 - 170) / 2 = 255, so lefts 255 and 585.
    private fun arrangeImages(divider: Float) {
        var left: Float
        var divisor: Float
        var count: Int
        var count2: Int

        animProperty!!.let {
            var iCounter = 0
            for (i in 0..1) {
                if (iCounter < it.mTotal) {
                    // Type 3 puts one extra item in the second row, e.g. mTotal 5 gives rows of 2
                    // and 3.
                    count = if (it.type == 3) {
                        it.mTotal / 2 + i
                    } else {
                        it.mTotal / 2
                    }
                    // The type 3 second row is measured with one more image and one more gap.
                    if (i != 0 && it.type == 3) {
                        divisor = (it.width - (mImageWidth * (it.mTotal / 2 + 1))) * divider
                        left = (it.width - (mImageWidth * (it.mTotal / 2 + 1))).toFloat()
                        count2 = it.mTotal / 2
                    } else {
                        divisor = (it.width - (mImageWidth * (it.mTotal / 2))) * divider
                        left = (it.width - (mImageWidth * (it.mTotal / 2))).toFloat()
                        count2 = it.mTotal / 2 - 1
                    }
                    // Centres the row: free width minus all gaps, halved.
                    mTempLeft = ((left - count2 * divisor) / 2).toInt()

                    // Centres two rows with a gap of 0.15 × image height between them; example
                    // height 400, image 160: (400 - 320 - 24) / 2 = 28, so tops 28 and 184 + 28 =
                    // 212.
                    mTempTop =
                        ((it.height - (mImageHeight * 2) - mImageHeight * 0.15F) / 2).toInt()


                    for (j in 0 until count) {
                        mImageLeft!![iCounter] = (mImageWidth * j +
                                j * divisor + mTempLeft).toInt()
                        // Memory cards get an extra image height / 19.5 per row on top of that
                        // spacing.
                        if (it.type == 2) {
                            mImageTop!![iCounter] =
                                (mImageHeight * 1.15f * i + mTempTop + i * (mImageHeight / 19.5F)).toInt()

                        } else {
                            mImageTop!![iCounter] =
                                (mImageHeight * 1.15f).toInt() * i + mTempTop
                        }
                        iCounter = iCounter + 1
                    }
                }


            }
        }
    }

    //crete animation  view and set properties
    internal fun createAnimView() {
        // Rebuilds from scratch, so the restart loop can call it repeatedly; the hand is added
        // before the items, and setHandView later brings it forward.
        removeAllViews()
        isFirstCardClicked = false
        mImageArray.clear()
        imageViewCollection.clear()
        // Kept invisible here while the builders lay out the items and start the scale-in through
        // showView.
        visibility = View.INVISIBLE
        animProperty!!.let {
            mImageTop = IntArray(it.mTotal)
            mImageLeft = IntArray(it.mTotal)
            setHandImage()
            Logger.debug("LearningAnimView", "createAnimView" + animProperty?.type)
            // Types 0 and 3 share one builder, where the type also decides the tint colour and the
            // row spacing.
            when (animProperty?.type) {
                0 -> matchingGameEasyAndHardView()

                3 -> matchingGameEasyAndHardView()

                1 -> matchingGameMediumView()

                2 -> memoryGameView()

            }
        }

    }

    // Clearing first lets the shared anim1 or anim2 instance restart on another card.
    private fun mCardAnimation(view: ViewGroup, animation: Animation) {
        view.clearAnimation()
        view.animation = animation
        view.startAnimation(animation)
    }

    //setup property for matching games easy and hard matching games
    private fun matchingGameEasyAndHardView() {
        animProperty!!.let {
            // Square items at 40% of the view height, e.g. height 400 gives 160 px.
            mImageWidth = (it.height / 2.5F).toInt()
            mImageHeight = mImageWidth
            if (it.type == 3) {
                arrangeImages(0.15f)

            } else {
                arrangeImages(0.25f)

            }

            for (i in 0 until it.mTotal) {
                val mImageView = ImageView(context)
                addView(mImageView)
                mImageView.setImageDrawable(
                    AssetImageLoader.getDrawableFromFolder(
                        it.mImages[i],
                        it.mItemDetails?.mImagePath!!
                    )
                )

                // Items from index 2 on are tinted; the target's tint is cleared when the demo
                // move completes.
                if (i > 1 && it.type == 0)
                    mImageView.setColorFilter(
                        Color.parseColor("#500e85"),
                        PorterDuff.Mode.SRC_ATOP
                    )
                if (i > 1 && it.type == 3)
                    mImageView.setColorFilter(
                        Color.parseColor("#1831cf"),
                        PorterDuff.Mode.SRC_ATOP
                    )

                mImageArray.add(mImageView)
                LayoutHelper.setRelativeLayoutParams(
                    mImageView,
                    mImageWidth,
                    mImageWidth,
                    mImageLeft!![i],
                    mImageTop!![i]
                )
            }

            // Order matters: showView's end starts the hand, which needs the source and target set
            // by setAnimatingView; both calls run here before the scale-in can end.
            showView()
            setAnimatingView()

            // The hand starts centred horizontally at the bottom edge of the view.
            setHandView((((it.width / 2) - (mHandWidth / 2))).toFloat(), (it.height).toFloat())
        }

    }

    //setup property for matching games medium matching games
    private fun matchingGameMediumView() {
        animProperty!!.let {

            mImageWidth = (it.height / 2.5F).toInt()
            mImageHeight = mImageWidth
            arrangeImages(0.25f)
            // The badge's inner child takes 70% of the badge and is centred: badge 160 gives 112
            // px with a 24 px margin.
            val bullseyeLen = (mImageWidth * 0.70).toInt()
            val margin = (mImageWidth / 2) - (bullseyeLen / 2)
            // Replaced on every medium build, and read again later by onAnimEnd.
            shortcutList = JSONObject(it.colorDetails.toString())
            for (i in 0 until it.mTotal) {
                // An empty list returns before showView, so neither the scale-in nor the hand
                // starts for this build.
                if (it.mImages.isEmpty()) {
                    return
                }
                val key = it.mImages[i].toString().replace(Regex("_"), " ")
                var colorToSet =if(shortcutList.has(key))
                    Color.parseColor(JSONObject(shortcutList.getString(key).toString()).getString("coloCode"))
                else
                    ContextCompat.getColor(context, R.color.gradientTopCyan)
                // Items from index 2 on get a fixed colour and setBlackColor; onAnimEnd restores
                // the target's looked-up colour.
                if (i > 1)
                    colorToSet = Color.parseColor("#3b0058")

                val  circleBadgeView = CircleBadgeView(
                    context,
                    mImageWidth,
                    mImageWidth,
                    colorToSet, true)
                addView(circleBadgeView)
                imageViewCollection.add(circleBadgeView)
                if (i > 1)
                    circleBadgeView.setBlackColor()

                circleBadgeView.setImageDraw(
                    AssetImageLoader.getDrawableFromFolder(
                        it.mImages[i],
                        it.mItemDetails?.mImagePath!!
                    )
                )

                mImageArray.add(circleBadgeView)

                LayoutHelper.setRelativeLayoutParams(
                    circleBadgeView.getChildAt(1),
                    bullseyeLen,
                    bullseyeLen,
                    margin,
                    margin
                )

                LayoutHelper.setRelativeLayoutParams(
                    circleBadgeView,
                    mImageWidth,
                    mImageWidth,
                    mImageLeft!![i],
                    mImageTop!![i]
                )
            }

            showView()
            setAnimatingView()
            // Offsets the hand start by a third of its width rather than a half.
            setHandView((((it.width / 2) - (mHandWidth / 3))).toFloat(), (it.height).toFloat())

        }

    }

    //start drag and drop
    private fun matchingGameStartDrag() {
        // Sets the phase flag first, so the hand's end takes the finishing branch. The hand then
        // moves to the target centre while the source image moves from its slot to the target's
        // top-left, both over 2000 ms.
        isFirstCardClicked = true

        (toX + (mImageWidth / 2)).toFloat().let { x ->
            (toY + (mImageHeight / 2)).toFloat().let { y ->
                mHandImage?.animate()
                    ?.translationX(x)?.translationY(y)?.setDuration(2000)
                    ?.setListener(this)?.start()

            }

        }

        ((fromAnimView as ImageView).x) = fromX.toFloat()
        ((fromAnimView as ImageView).y) = fromY.toFloat()

        ((fromAnimView as ImageView).animate()
            .x((toX).toFloat()).y((toY).toFloat()).setDuration(2000)).start()
    }

    //setup property for memory games
    private fun memoryGameView() {
        // Loads the shared flip halves, then picks card art from this id's learning folder for the
        // difficulty, falling back to CardBg.png for the back and to bundled drawables for the
        // faces.
        anim1 = AnimationUtils.loadAnimation(context, R.anim.folder_anim1)
        anim1?.setAnimationListener(this)

        anim2 = AnimationUtils.loadAnimation(context, R.anim.folder_anim)
        anim2?.setAnimationListener(this)
        var drawablePath: Drawable?
        val drawablePathSub =
            LearnActivityConfig.getLearningDir(context).toString() + "${File.separator}${animProperty?.id}/Assets/"
        var mDiffFilePath = "/Android/"
        // An unlisted gameType leaves only the /Android/ part of the path.
        when (animProperty?.gameType) {
            "EASY" -> mDiffFilePath += "EASY/"
            "HARD" -> mDiffFilePath += "HARD/"
            "MEDIUM" -> mDiffFilePath += "MEDIUM/"
            "EXTREME" -> mDiffFilePath += "EXTREME/"
        }

        drawablePath = if (File(drawablePathSub + mDiffFilePath + "CardBack.png").exists()) {
            Drawable.createFromPath(drawablePathSub + mDiffFilePath + "CardBack.png")
        } else {
            Drawable.createFromPath(drawablePathSub + mDiffFilePath + "CardBg.png")
        }

        mWhiteToSet =
            if (File(drawablePathSub + mDiffFilePath + "CardEmpty2.png").exists()) {
                Drawable.createFromPath(
                    drawablePathSub + mDiffFilePath + "CardEmpty2.png"
                )
            } else {
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.white_card, null
                )
            }
        mWhiteToSetTxt =
            if (File(drawablePathSub + mDiffFilePath + "CardEmpty1.png").exists()) {
                Drawable.createFromPath(
                    drawablePathSub + mDiffFilePath + "CardEmpty1.png"
                )
            } else {
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.white_card_txt, null
                )
            }
        // Cards are sized from the view height: 12 or more cards divide by 3.0 or 2.8, fewer
        // divide by 2.5 or 2.3, with the smaller divisor on ratios of 1.5 and above. Example:
        // height 600, 8 cards, ratio 1.7 gives 600 / 2.3 = 260 px.
        val deviceRatio = DeviceConfig.DeviceRatio

        animProperty!!.let {
            val ortefactCount = if (it.mTotal >= 12)
                if (deviceRatio < 1.50) 3.0f else 2.8f
            else
                if (deviceRatio < 1.50) 2.5f else 2.3f
            mImageHeight = (it.height / ortefactCount).toInt()
            // Width keeps the card art's aspect ratio, taken from the values AppUtils reports for
            // that drawable.
            mImageWidth = ((mImageHeight.toFloat() / AppUtils.setDrawableHeight(drawablePath)) *
                    AppUtils.setDrawableWidth(drawablePath)).toInt()
            arrangeImages(0.15f)

            // Each card is a RelativeLayout with the back as its background, holding a hidden
            // picture and a hidden caption; the anim1 handler shows both.
            for (i in 0 until it.mTotal) {
                val relativeLayout = RelativeLayout(context)
                addView(relativeLayout)
                relativeLayout.setBackground(drawablePath)
                val mImageView = ImageView(context)
                relativeLayout.addView(mImageView)
                val mTextView = CustomTextView(context)
                relativeLayout.addView(mTextView)
                val drawable = AssetImageLoader.getDrawableFromFolder(
                    it.mImages[i],
                    it.mItemDetails?.mImagePath!!
                )
                mImageView.visibility = View.GONE
                mImageView.setImageDrawable(drawable)
                mImageArray.add(relativeLayout)

                val mImageThumbLen: Int
                val mImageThumbWid: Int
                // The thumbnail's longer side is the card width or height divided by 1.9, and the
                // other side follows the picture's aspect ratio; Len is passed as the width and
                // Wid as the height.
                if (drawable?.intrinsicWidth!! > drawable.intrinsicHeight) {
                    mImageThumbLen = (mImageWidth / 1.9F).toInt()
                    mImageThumbWid =
                        ((mImageThumbLen.toFloat() / drawable.intrinsicWidth) *
                                drawable.intrinsicHeight).toInt()
                } else {
                    mImageThumbWid = (mImageHeight / 1.9F).toInt()
                    mImageThumbLen =
                        ((mImageThumbWid.toFloat() / drawable.intrinsicHeight) *
                                drawable.intrinsicWidth).toInt()
                }
                mTextView.visibility = View.GONE

                // The name doubles as the caption; an empty name shows a single space.
                mTextView.text =
                    if (TextUtils.isEmpty(it.mImages[i])) " " else it.mImages[i]
                // Caption size in px from the card height, difficulty, name length and tablet
                // flag. Example: height 260, MEDIUM, a 5-letter name, phone: 260 × 0.3 × 0.35 =
                // 27.3 px.
                val txtSize =
                    if (animProperty!!.gameType.toString() == "HARD" || animProperty!!.gameType.toString() == "EXTREME") {
                        if (it.mImages[i].length <= 7) {
                            (mImageHeight * 0.3f) *
                                    ((if (DisplayHelper.isTablet()) 0.270f else 0.350f))
                        } else {
                            if (DisplayHelper.isTablet())
                                ((mImageHeight * 0.3f) * 0.210f)
                            else
                                ((mImageHeight * 0.18f) * 0.235f)
                        }
                    } else {
                        if (animProperty!!.gameType.toString() == "MEDIUM") {
                            if (it.mImages[i].length > 7) {
                                (mImageHeight * 0.3f) *
                                        (if (DisplayHelper.isTablet()) 0.200f else 0.235f)
                            } else {
                                (mImageHeight * 0.3f) *
                                        (if (DisplayHelper.isTablet()) 0.270f else 0.350f)
                            }
                        } else {
                            if (it.mImages[i].length > 5) {
                                (mImageHeight * 0.3f) *
                                        (if (DisplayHelper.isTablet()) 0.223f else 0.250f)
                            } else {
                                (mImageHeight * 0.3f) *
                                        (if (DisplayHelper.isTablet()) 0.270f else 0.350f)
                            }
                        }
                    }
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)

                LayoutHelper.addRule(mTextView, RelativeLayout.ALIGN_PARENT_BOTTOM)
                LayoutHelper.setRelativeLayoutParams(
                    mTextView, (mImageWidth * 0.95).toInt(),
                    (mImageHeight * 0.2).toInt(),
                    0, 0, 0, (((mImageHeight * 0.2) * 0.2).toInt()), RelativeLayout.CENTER_IN_PARENT
                )
                // Names over 9 characters may wrap to a second line.
                if (mTextView.text.length > 9) {
                    mTextView.maxLines = 2
                } else {
                    mTextView.maxLines = 1
                }
                mTextView.gravity = Gravity.CENTER_HORIZONTAL
                mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                mTextView.setTextColor(Color.parseColor("#ffffff"))
                mTextView.maxLines = if (mTextView.text.length > 9) 2 else 1
                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                // The picture is centred horizontally with its middle at half of height / 1.12,
                // keeping it above the caption.
                LayoutHelper.setRelativeLayoutParams(
                    mImageView,
                    mImageThumbLen,
                    mImageThumbWid,
                    0,
                    (mImageHeight / 1.12F / 2).toInt() - mImageThumbWid / 2,
                    0,
                    0,
                    RelativeLayout.CENTER_HORIZONTAL
                )

                LayoutHelper.setRelativeLayoutParams(
                    relativeLayout,
                    mImageWidth,
                    mImageHeight,
                    mImageLeft!![i],
                    mImageTop!![i]
                )
            }

            showView()
            setAnimatingView()

            val left = ((it.width / 2) - (mHandWidth / 2)).toFloat()
            setHandView(left, it.height.toFloat())

        }


    }

    // AnimationSet(true) makes both parts share the set's interpolator.
    private fun setAnimRotateTrans(
        animation1: Animation,
        animation2: Animation
    ): AnimationSet {
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation1)
        animationSet.addAnimation(animation2)
        return animationSet
    }

    //set up view params
    private fun setAnimatingView() {
        // Chooses a source among the first mTotal / 2 indices and the mirrored target counted from
        // the end. Example: mTotal 6 and from 1 give to 4.
        val random = Random()
        var to: Int
        animProperty!!.let {
            val from = random.nextInt(it.mTotal / 2)

            Logger.info("random", animProperty?.mTotal.toString())
            Logger.info("random", "from:$from")
            Logger.info("random", animProperty?.mTotal.toString())
            to = it.mTotal - 1 - from
            Logger.info("random", "to:$to")

            // For type 3, from 1 sends the target to index 2; with mTotal 5 it would otherwise be
            // 3.
            if (it.type == 3) {
                if (from == 1) to = 2
            }
            txtImage = !TextUtils.isEmpty(it.mImages[from])
            fromAnimView = mImageArray[from]
            toAnimView = mImageArray[to]
            Logger.info("random", "fromAnimView:$fromAnimView")
            Logger.info("random", "toAnimView:$toAnimView")

            // These are the layout offsets from arrangeImages, not live view coordinates.
            fromX = mImageLeft!![from]
            fromY = mImageTop!![from]

            toX = mImageLeft!![to]
            toY = mImageTop!![to]
        }


    }

    // hand image used for help line
    private fun setHandImage() {
        // Hand width is 12% of the view height and its height keeps the drawable's aspect ratio,
        // e.g. height 400 gives a 48 px wide hand.
        mHandImage = ImageView(context)
        val handImage =
            ContextCompat.getDrawable(
                context,
                R.drawable.hand
            )
        mHandWidth = ((animProperty!!.height * 0.120).toInt())
        mHandHeight = ((mHandWidth.toFloat() / (handImage?.intrinsicWidth)!!) *
                (handImage.intrinsicHeight)).toInt()
        addView(mHandImage)
        mHandImage?.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.hand
            )
        )
        LayoutHelper.setRelativeLayoutParams(mHandImage!!, mHandWidth, mHandHeight)
    }

    // Raises the hand above the items added after it and parks it at the start point.
    private fun setHandView(left: Float, top: Float) {
        mHandImage?.bringToFront()
        mHandImage?.x = left
        mHandImage?.y = top
    }

    // Scales the whole view up from nothing around its centre in 500 ms; its end reaches the
    // Animation onAnimationEnd and starts the hand.
    private fun showView() {
        val scaled = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaled.interpolator = LinearInterpolator()
        scaled.duration = 500
        scaled.fillAfter = true
        scaled.setAnimationListener(this)
        startAnimation(scaled)
    }

    //start hand animation for help line
    private fun startHandAnimation(toX: Float, toY: Float) {
        // Moves the hand to the given point in 1000 ms. Its listener drives types 0, 2 and 3,
        // while the end action adds a HelpLineView for type 1, drawn from the source's bottom
        // centre to the target's top centre.
        mHandImage?.bringToFront()
        mHandImage?.animate()?.translationX(toX)?.translationY(toY)?.setDuration(1000)?.
        setListener(this )?.withEndAction {
            animProperty?.let {
                if (it.type == 1) {
                    mHandImage?.visibility = View.GONE
                    val helpLineView = HelpLineView(context)
                    addView(helpLineView)
                    helpLineView.setListener(this)
                    val startX = (fromX + (mImageWidth / 2)).toFloat()
                    val startY = (fromY).toFloat()
                    val endX = (this.toX + (mImageWidth / 2)).toFloat()
                    val endY = (this.toY).toFloat()

                    helpLineView.initializeHelpLine(
                        startX,
                        startY + (mImageHeight),
                        endX,
                        endY,
                        mHandWidth,
                        mHandHeight
                    )
                }
            }
        }?.start()
    }

    // Stops the countdown, removes its pending post and its text view, and drops the handler; each
    // step is skipped when nothing is running.
    fun clearCounter() {
        runnableTask?.cancelTimer()
        runnableTask?.let {
            mHandler?.removeCallbacks(it)
        }

        timerText?.let {
            removeView(it)
        }
        timerText = null
        mHandler = null

    }

    // Layout input: size of the demo area, item names (also used as card captions), layout type 0
    // to 3, item count, asset folder id, image path source, difficulty and colour JSON.
    @Keep
    data class AnimProperty(
        val width: Int, val height: Int,
        val mImages: ArrayList<String>, val type: Int?,
        val mTotal: Int, val id: String?,
        val mItemDetails: LGameItems?,
        val gameType: String?,
        val colorDetails: String?

    )

    // Shows a countdown only for difficulties other than EASY and MEDIUM; clearCounter first
    // removes any earlier timer and its text view.
    fun startTimer(context: Context?, mDifficulty: String, totalMS: Long) {
        if (mDifficulty != "EASY" && mDifficulty != "MEDIUM") {
            clearCounter()
            timerText = CustomTextView(context)
            addView(timerText)
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one.
            mHandler = Handler()
            LayoutHelper.addRule(timerText, RelativeLayout.ALIGN_PARENT_END)
            LayoutHelper.setRelativeParams(
                timerText,
                0,
                0,
                0,
                ((DeviceConfig.Height * 0.5) * 0.050).toInt()
            )
            TextViewCompat.setTextAppearance(
                timerText!!,
                R.style.highlighted_text_small
            )
            // Text size in px is 0.25 of the header height on ratios below 1.5 and 0.35 of it
            // otherwise.
            timerText?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                LayoutHelper.headerHeight() *
                        (if (DeviceConfig.DeviceRatio < 1.50) 0.25f else 0.35f)
            )
            timerText?.setTextColor(Color.WHITE)
            timerText?.text = context?.getString(R.string.title_time)
            timerText?.visibility = View.VISIBLE
            // With a null context no countdown task is created or posted.
            context?.let { ctx ->
                val timerString = ctx.getString(R.string.txt_time_min_sec)
                runnableTask = CountdownTimerTask(totalMS, timerText, timerString)
                mHandler?.post(runnableTask!!)
            }
        }
    }

    // Same as startTimer, but only for difficulties outside MEDIUM, EASY and HARD, with a slightly
    // smaller top margin.
    fun startMemoryTimer(context: Context?,  mDifficulty: String, totalMS: Long) {
        if (mDifficulty != "MEDIUM" && mDifficulty != "EASY" && mDifficulty != "HARD") {
            clearCounter()
            timerText = CustomTextView(context)
            addView(timerText)
            mHandler = Handler()
            LayoutHelper.addRule(timerText, RelativeLayout.ALIGN_PARENT_END)
            LayoutHelper.setRelativeParams(
                timerText,
                0,
                0,
                0,
                ((DeviceConfig.Height * 0.5) * 0.045).toInt()
            )
            TextViewCompat.setTextAppearance(
                timerText!!,
                R.style.highlighted_text_small
            )
            timerText?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                LayoutHelper.headerHeight() *
                        (if (DeviceConfig.DeviceRatio < 1.50) 0.25f else 0.35f)
            )
            timerText?.setTextColor(Color.WHITE)
            timerText?.text = context?.getString(R.string.title_time)
            timerText?.visibility = View.VISIBLE
            context?.let { ctx ->
                val timerString = ctx.getString(R.string.txt_time_min_sec)
                runnableTask = CountdownTimerTask(totalMS, timerText, timerString)
                mHandler?.post(runnableTask!!)
            }
        }
    }

    // Stops the demo loop: the hand stops reporting ends here, a pending createView is removed,
    // and the null handler makes RestartAnimationListener skip the rebuild; setAttributes starts
    // the loop again.
    fun clearHandler(){
        mHandImage?.animate()?.setListener( null )
        handler?.removeCallbacks(createView)
        handler = null
    }

    fun setListener(listener: OnDemoGameViewCreateListener) {
        mListener = listener
    }

    // Entry point: the handler must exist before createAnimView so that later steps can post the
    // restart.
    fun setAttributes(animProperty: AnimProperty) {
        this.animProperty = animProperty
        handler = Handler()
        createAnimView()
    }

    // Starts the hand towards the source item: to its centre for types 0, 2 and 3, and to its
    // bottom centre shifted left by a quarter hand width for type 1. Types 0 and 3 raise the
    // source image first so it draws above the others.
    fun setAnimation() {
        when (animProperty?.type) {
            0 -> {
                (fromAnimView as ImageView).bringToFront()
                startHandAnimation(
                    (fromX + (mImageWidth / 2)).toFloat(),
                    (fromY + (mImageHeight / 2)).toFloat()
                )
            }
            1 -> {
                startHandAnimation(
                    (fromX + ((mImageWidth / 2)) - (mHandWidth / 4)).toFloat(),
                    (fromY + mImageHeight).toFloat()
                )
            }
            2 -> {
                startHandAnimation(
                    (fromX + (mImageWidth / 2)).toFloat(),
                    (fromY + (mImageHeight / 2)).toFloat()
                )
            }

            3 -> {
                (fromAnimView as ImageView).bringToFront()

                startHandAnimation(
                    (fromX + (mImageWidth / 2)).toFloat(),
                    (fromY + (mImageHeight / 2)).toFloat()
                )
            }

        }

    }

    // Holds the view, rebuilds it when the createView shrink ends and then notifies mListener;
    // skips both once the handler is null.
    class RestartAnimationListener(private val animView: LearningAnimView) : Animation.AnimationListener {

        override fun onAnimationEnd(animation: Animation?) {
            if (animView.handler == null) return
            animView.createAnimView()
            animView.mListener?.let {
                animView.mListener?.onDemoGameViewCreate()
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
        }
    }
}

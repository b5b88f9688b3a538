/*
 * Runs the hard matching round. It builds a pool of item names from the launching intent and deals
 * a grid of tinted "shadow" cards, plus a decoy, alongside a set of draggable picture cards. After
 * shuffling them, it lets the child drag each picture onto its matching shadow against a
 * two-minute countdown. onViewCreated drives setup in a fixed order: getTotalImages,
 * getScreenSize, initializeLayout, Initialize, checkRotation. Initialize is also the re-entry
 * point that resetGame uses for replays and next rounds. A correct drop plays a curtain overlay
 * and then a typewriter caption; only the caption's end re-enables touch and restarts the
 * countdown thread. Almost all deferred work goes through one main-thread Handler, so clearing its
 * callbacks on pause, reset or destroy cancels shuffles, settling and reveals together.
 */
package com.syvinor.nurseryrhymespro.games.fragment

import logging.Logger

import listeners.CancelDialogListener
import listeners.GameResultListener

import listener.DialogButtonListener

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager

import app.resources.ViewIds

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.games.Utility.StarFailureLogic
import com.syvinor.nurseryrhymespro.games.activity.MatchingGameActivity
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LGameItems
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.utility.PreferenceData

import app.layout.AnalyticsTracker
import app.layout.DisplayHelper
import app.layout.AssetImageLoader
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.SubscriptionManager

import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore
import com.syvinor.nurseryrhymespro.games.Utility.ParticleEffects
import com.syvinor.nurseryrhymespro.games.Utility.TypewriterTextView
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler

import java.util.Collections
import java.util.Random
import java.util.concurrent.TimeUnit

class MatchingGameHardFragment : BaseFragment2(), View.OnTouchListener,
    MediaPlayer.OnCompletionListener, GameResultListener, CancelDialogListener, DialogButtonListener {
    /**
     * Created in onCreate on the main thread. Every postDelayed in this class runs there, and
     * removeCallbacksAndMessages(null) is the single switch that cancels all pending steps.
     */
    var handler: Handler? = null

    /**
     * Reset by resetGame and passed with mMatchFailedCount to StarFailureLogic when
     * storeDataToDataBase has to work out stars itself.
     */
    private var mCorrectCount: Int = 0

    private var mNumOfRows = 0

    /**
     * Id of the pointer that started the drag; ACTION_MOVE and ACTION_POINTER_UP ignore any other
     * finger.
     */
    private var mActivePointer: Int = 0

    private var mNoOfColumns = 0

    private var mImageHeight = 0

    private var mImageWidth = 0

    /**
     * The card's x and y when the finger went down. setAfterActionUP and onOrientationRotate send
     * the card back here when a drop does not end in a match.
     */
    private var onDownX: Float = 0.0f
    private var onDownY: Float = 0.0f
    var mTotalItems: Int = 0

    /**
     * How many full rounds of mTotalItems names the pool holds; integer division drops the
     * remainder, so 23 names with 7 per round gives 3.
     */
    private var mNoOfLevels = 0
    private var shuffleCount: Int = 0
    var isGameWon = false
    /**
     * Touch point inside the card at ACTION_DOWN, in the card's own coordinates; ACTION_MOVE
     * measures its drag deltas from it.
     */
    private var currentX: Float = 0.0f
    private var currentY: Float = 0.0f

    /**
     * Set to -1 by onCreate and resetGame, meaning no band seen yet, then to 1 or 0 for the two
     * bands in checkRotation. Because of the -1, the first reading in either band counts as a
     * rotation.
     */
    private var orientation: Int = 0
    var isDragging = false
    private var currentTouchView: View? = null
    /**
     * Touch sounds, indexed by a card's position in mVisibleObjectList.
     */
    private var mTouchSoundList: ArrayList<Int>? = null
    /**
     * False while a finger is down on a card, and true again on release, resume or rotation.
     */
    @JvmField
    var mBackEnable = true
    /**
     * Slot coordinates by index in mAllObjectsList, written by rearrangeAllViewPositions. Shuffles
     * reorder the list but not these arrays, so shuffling means card i gliding to slot i.
     * Initialize sizes both arrays to 2 * mTotalItems + mDup.
     */
    private lateinit var mAllImagesTopMargin: FloatArray
    private lateinit var mAllImagesLeftMargin: FloatArray

    private var mTopMargin = 0

    private var myView: View? = null

    /**
     * Root view returned by onCreateView. It holds mRLayout, mViewLayout and the match overlays,
     * and is emptied on every reset.
     */
    var mFullRLayout: RelativeLayout? = null
    var mAnimRLayout: RelativeLayout? = null
    private var mRLayout: RelativeLayout? = null
    /**
     * Parent of all shadow and picture cards; its child count drops by one for each correct match.
     */
    var mViewLayout: RelativeLayout? = null
    private var TouchedView: View? = null
    private var mImage: ArrayList<String>? = null
    private var myOrientationEventListener: OrientationEventListener? = null
    /**
     * Pool of item names; each round reads a consecutive window of mTotalItems names from it.
     */
    private var mMatchImageName: ArrayList<String>? = null
    var mDemoImages: ArrayList<String>? = null
    private var mVisibleObjectList: ArrayList<ImageView>? = null
    private var mShadowObjectList: ArrayList<ImageView>? = null
    private var mAllObjectsList: ArrayList<ImageView>? = null
    /**
     * Recreated from R.raw.done by each Initialize, started when 14 seconds remain, and paused and
     * resumed together with the timer through mSoundPos.
     */
    private var mCountdownSound: MediaPlayer? = null
    @JvmField
    var isBackClicked = false
    private var height = 0
    private var width = 0
    private var mMatchFailedCount = 0
    var timerText: TextView? = null
    /**
     * Remaining milliseconds, decremented by the timer thread. mCountDownPauseTime holds the last
     * reported value, so a restarted thread continues from it.
     */
    private var mCountDownTime: Long = 0
    private var mCountDownPauseTime: Long = 0
    private var mTimerThread: Thread? = null
    /**
     * Playback position saved when the countdown sound is paused; zero means there is nothing to
     * resume.
     */
    private var mSoundPos = 0
    /**
     * True from Initialize until mSetOnclickListenerAndStart attaches the touch listeners after
     * the deal.
     */
    var isAnimPlaying = false
    /**
     * Set by the timer thread while it counts and cleared at zero, on a win, or when the quit
     * dialog is cancelled. onBackButtonClicked sets it to hold off a new timer.
     */
    var isCountdownRunning = false
    /**
     * Zero-based round index; round k uses pool indices k * mTotalItems up to (k + 1) *
     * mTotalItems - 1.
     */
    private var mLevelNo: Int = 0
    var mNoOfStars: Int = 0
    /**
     * True until the first Next; demo images are put into a round only while it is true.
     */
    var firstTime = true
    /**
     * Wait before each pop in scaleInScaleOutAnim. It is 750 ms for the very first pop and 40 ms
     * afterwards, because count is never reset.
     */
    private var delayTime = 750
    /**
     * Number of extra shadow cards that have no picture card; the board holds mTotalItems + mDup
     * shadows and mTotalItems pictures.
     */
    private val mDup = 1
    /**
     * The enlarged image shown after a match; onNotificationDialogShown dims it if the reveal is
     * interrupted.
     */
    private var mPlacedImg: ImageView? = null
    private var count: Int = 0
    private var delay = 0f
    /**
     * Id returned when the start screenshot is stored. storeDataToDataBase writes only while it is
     * nonzero and then resets it to 0, so one screenshot yields one record.
     */
    private var mId: Long? = 0L
    private var mFbCategory: String? = null
    /**
     * Level number sent with analytics. It starts at the count of rounds already used, and
     * Initialize adds one for every start that is not a replay.
     */
    private var mFbLevel: Int = 0
    /**
     * Matches whose reveal has finished; it is compared with mTotalItems to detect the win.
     */
    private var mAnimatedCount: Int = 0
    /**
     * 1000 ms before the first shuffle round, then 400 ms between the later rounds; resetGame
     * restores 1000.
     */
    private var shuffleTime = 1000L
    var bmpDrawable: BitmapDrawable? = null
    var topImage: ImageView? = null
    var bottomImage: ImageView? = null
    var centerAnimImg: ImageView? = null
    var centerAnimTxt: CustomTextView? = null
    var isPaused = false
    var isTimeOver = false
    /**
     * False from a correct drop until its caption reveal ends, so onTouch ignores every card in
     * the meantime.
     */
    var isTouchable = true

    var gameItems: LGameItems? = null
    var gameObj: LActGameObj? = null

    /**
     * Builds the name pool. Demo images from the intent come first, followed by the rest of the
     * item's names, shuffled, with demo names and names in "UsedList" removed. It also derives
     * mFbLevel and mNoOfLevels by integer division by mTotalItems; for example, 14 used names with
     * 7 per round gives mFbLevel 2. A zero mTotalItems would make those divisions throw.
     */
    @SuppressLint("DefaultLocale")
    private fun getTotalImages() {
        mMatchImageName = ArrayList()
        mDemoImages = ArrayList()
        mImage = ArrayList()
        mTouchSoundList = ArrayList()
        getTouchSound()
        gameObj = activity?.intent?.getSerializableExtra("learn_activity_obj") as? LActGameObj
        gameItems = gameObj?.mItemsDetails
        mTotalItems = (gameObj?.gameType as LMatchingGameObj).component1()
        mLevelNo = 0
        val mDemoImg = activity?.intent?.getStringArrayListExtra("ImageList")
        mDemoImg?.let { mDemoImages?.addAll(it) }
        // Analytics category: the game mode with its first letter upper-cased and the rest
        // lower-cased, wrapped as "Matching <Mode> Game"; trackAnalytics appends each event label
        // to it.
        val splitWord1 =
            ("Matching " + (gameObj?.gameMode?.substring(0, 1)?.uppercase()) + gameObj?.gameMode?.substring(
                1
            )?.lowercase() + " Game")
        mFbCategory = splitWord1
        mDemoImages?.let { mMatchImageName?.addAll(it) }
        Logger.debug("TeddyBear", "mDemoImages:" + mDemoImages?.size)
        val mTempList: ArrayList<String> = ArrayList<String>(
            gameItems?.mImageName!!
        )
        Logger.debug("TeddyBear", "mTempList:" + mTempList.size)
        val mList = activity?.intent?.getStringArrayListExtra("UsedList")
        Logger.debug("TeddyBear", "mList:" + mList?.size)
        // Demo names were already put at the front of the pool, so removing them here keeps them
        // from appearing twice.
        if (mDemoImages != null && mDemoImages!!.isNotEmpty()) {
            mTempList.removeAll(mDemoImages!!.toSet())
        }
        if (mList != null && mList.isNotEmpty()) {
            mTempList.removeAll(mList)
        }
        mFbLevel = (mList?.size ?: 0) / mTotalItems
        Collections.shuffle(mTempList)
        mMatchImageName?.addAll(mTempList)
        Logger.debug("TeddyBear", "mMatchImageName size :" + mMatchImageName?.size)
        mNoOfLevels = if (mMatchImageName != null) mMatchImageName!!.size / mTotalItems else 0
    }

    /**
     * Seven touch sounds. onTouch picks one by the dragged card's index in mVisibleObjectList, so
     * this list must be at least as long as the number of picture cards.
     */
    private fun getTouchSound() {
        mTouchSoundList!!.add(R.raw.matching_touch_1)
        mTouchSoundList!!.add(R.raw.matching_touch_2)
        mTouchSoundList!!.add(R.raw.matching_touch_3)
        mTouchSoundList!!.add(R.raw.matching_touch_4)
        mTouchSoundList!!.add(R.raw.matching_touch_5)
        mTouchSoundList!!.add(R.raw.matching_touch_6)
        mTouchSoundList!!.add(R.raw.matching_touch_7)
    }

    fun getScreenSize() {
        width = DeviceConfig.Width
        height = DeviceConfig.Height
    }

    /**
     * An animate() call only moves a view's x and y. This method also writes the slot into left,
     * top and the layout params, so the next layout pass keeps the card where the animation leaves
     * it.
     */
    private fun arrangeAfterAnimation(counter: Int) {
        mAllObjectsList!![counter].left = mAllImagesLeftMargin[counter].toInt()
        mAllObjectsList!![counter].top = mAllImagesTopMargin[counter].toInt()
        LayoutHelper.initParams(
            mAllObjectsList!![counter],
            0,
            0,
            mAllImagesLeftMargin[counter].toInt(),
            mAllImagesTopMargin[counter].toInt()
        )
    }

    /**
     * Watches the device angle and treats 85 to 95 and 265 to 275 degrees as the two bands; angles
     * outside them change nothing. onOrientationRotate runs only when the band differs from the
     * last one, so a device held still does not keep cancelling drags.
     */
    private fun checkRotation() {
        myOrientationEventListener = object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(iAngle: Int) {
                if (iAngle in 85..95) {
                    if (orientation != 1) {
                        onOrientationRotate()
                    }
                    orientation = 1
                }
                else if (iAngle in 265..275) {
                    if (orientation != 0) {
                        onOrientationRotate()
                    }
                    orientation = 0
                }

            }
        }
        // On devices that cannot report orientation, the listener is never enabled and rotation
        // never cancels a drag.
        if ((myOrientationEventListener as OrientationEventListener).canDetectOrientation()) {
            (myOrientationEventListener as OrientationEventListener).enable()
        }
    }

    private fun finishActivity() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Interrupting wakes the timer thread from sleep with an InterruptedException, which ends its
     * loop. The remaining time stays in mCountDownTime and mCountDownPauseTime for a later
     * startTimer.
     */
    private fun interruptTimerThread() {
        if (mTimerThread != null) {
            if (!mTimerThread!!.isInterrupted) {
                mTimerThread!!.interrupt()
            }
        }
    }

    /**
     * Two posted steps finish the deal. At 3000 ms, after the shuffle rounds posted at 1000, 1400
     * and 1800 ms, it captures a screenshot to get mId and snaps every card into its slot. After
     * delay ms it attaches the drag listener to the picture cards and, on a first start, starts
     * the countdown unless one is running. Initialize passes 3800, so touch opens 800 ms after the
     * snap; with 0, the listeners attach before the screenshot step.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun mSetOnclickListenerAndStart(
        delay: Long,
        isFirstTime: Boolean
    ) {
        // The back button is hidden only while the screenshot is taken and is shown again right
        // after.
        handler!!.postDelayed(Runnable {
            (activity as MatchingGameActivity?)!!.findViewById<ImageView>(ViewIds.id_backbutton)?.visibility =
                View.GONE
            // Store screenshot
            val screenshot =
                ProgressReportUtils.takescreenshot(activity?.findViewById<View>(R.id.MainLayoutLayout))
            mId = ProgressReportUtils.storeScreenshot(screenshot, 0L)
            (activity as MatchingGameActivity?)!!.findViewById<ImageView>(ViewIds.id_backbutton)?.visibility =
                View.VISIBLE
            for (counter in 0 until mAllObjectsList!!.size) {
                mAllObjectsList?.get(counter)?.animate()?.x(mAllImagesLeftMargin[counter])
                    ?.y(mAllImagesTopMargin[counter])?.setDuration(700)
                    ?.setDuration(700)
                    ?.setInterpolator(LinearInterpolator())
                    ?.start()
                // The animation and this direct placement target the same slot, so the final
                // layout matches where the animation ends.
                arrangeAfterAnimation(counter)
            }
        }, 3000)

        handler!!.postDelayed(Runnable {
            for (t in mVisibleObjectList!!.indices) {
                mVisibleObjectList!![t].setOnTouchListener(this@MatchingGameHardFragment)
            }
            // The isCountdownRunning check keeps a second timer thread from starting while one is
            // ticking. onGameResume passes false, so it never starts a timer here.
            if (isFirstTime && !isCountdownRunning) {
                startTimer()
            }
            isAnimPlaying = false
        }, delay)
    }

    /**
     * Maps the remaining milliseconds of the 120000 ms countdown to stars: 80000 or more gives 3,
     * 40000 to 79999 gives 2, and anything less gives 1. For example, 95 s left gives 3 and 30 s
     * gives 1. It also stops the timer thread.
     */
    private fun mStarLogic(time: Long): Int {
        interruptTimerThread()
        if (time >= 40000 && time < 80000) {
            return 2
        } else if (time >= 80000) {
            return 3
        }
        return 1
    }

    /**
     * If a card is mid-drag when the device flips, this clears the scale animation on every
     * picture card and puts the dragged card back at its ACTION_DOWN position, ending the drag.
     * The back button is re-enabled either way.
     */
    private fun onOrientationRotate() {
        try {
            if (isDragging) {
                for (i in mVisibleObjectList!!.indices) {
                    mVisibleObjectList!![i].clearAnimation()
                    mVisibleObjectList!![i].scaleX = 1f
                    mVisibleObjectList!![i].scaleY = 1f
                }
                if (TouchedView != null){
                    LayoutHelper.setRelativeLayoutParams(
                        TouchedView,
                        0,
                        0,
                        onDownX.toInt(),
                        onDownY.toInt()
                    )
                }
                isDragging = false
            }
            mBackEnable = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One step of a sequential pop chain. After delayTime it scales the card to 2.2x over 80 ms
     * and back to 1x over 80 ms, and only then calls setAnimation for the next index, so pops
     * never overlap.
     */
    private fun scaleInScaleOutAnim(
        viewsList: ArrayList<ImageView>,
        selectedImageView: ImageView,
        inButtonsOnly: Boolean,currentAnimCount: Int
    ) {
        val animCount = currentAnimCount+1
        handler!!.postDelayed(
            Runnable {
                selectedImageView.animate().scaleX(2.2f).scaleY(2.2f).setDuration(80).withEndAction(Runnable {
                    selectedImageView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(80)
                        .withEndAction(Runnable {
                            setAnimation(viewsList, inButtonsOnly, animCount)
                        }).start()
                }).start()
                if (count > 0) {
                    delayTime = 40
                }
                count += 1
            },
            delayTime.toLong()
        )
    }

    /**
     * The timer label lives in the activity's layout, not in this fragment's view, so it has to be
     * removed here or it would stay on screen. Clearing handler callbacks, releasing the player,
     * disabling the sensor listener and interrupting the thread stop work that would otherwise
     * reach views after they are gone.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onDestroyView() {
        super.onDestroyView()
        if (timerText != null) {
            (activity!!.findViewById<View>(R.id.MainLayoutLayout) as ViewGroup).removeView(
                timerText
            )
        }
        handler?.removeCallbacksAndMessages(null)
        mCountdownSound?.release()
        if (myOrientationEventListener != null) {
            myOrientationEventListener!!.disable()
        }
        interruptTimerThread()
    }

    /**
     * Shows the item's name, with underscores turned into spaces, as typewriter text above the
     * given image. The text is sized at 22% of the image height and revealed at 80 ms per
     * character. Its reveal listener is where a match ends: it counts the match, re-enables touch,
     * shows the timer, and restarts the countdown unless the round is won.
     */
    fun setTranslateAnimation(itemName: String, selectedImageView: ImageView?) {
        val process = Regex("_").replace(itemName, " ")

        val continuousText = TypewriterTextView(activity)
        continuousText.text = process
        continuousText.setTextColor(Color.WHITE)
        continuousText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, (selectedImageView!!.layoutParams.height)
                .times(.22f)
        )
        continuousText.setCharacterDelay(80L)
        mFullRLayout!!.addView(continuousText)

        // Measure the text.
        val bounds = Rect()
        continuousText.paint.getTextBounds(process, 0, process.length, bounds)

        // Place the text horizontally centered just above the image.
        val placedParams = selectedImageView.layoutParams as ViewGroup.MarginLayoutParams
        val spaceFromTop =
            placedParams.topMargin - placedParams.height / 4

        // Left is the image's horizontal center minus half the measured text width, and top is a
        // quarter image height above the image. For example, left margin 100, width 200 and text
        // width 120 give 140; top margin 300 and height 200 give 250.
        LayoutHelper.setRelativeLayoutParams(
            continuousText,
            0, 0, (placedParams.leftMargin
                    + placedParams.width / 2 - bounds.width() / 2).toInt(),
            spaceFromTop.toInt()
        )

        selectedImageView.animate().scaleX(1.15f).scaleY(1.15f)
            .setDuration(800)
            .withEndAction(Runnable {
                selectedImageView.animate().scaleX(1f).scaleY(1f).setDuration(500)
            })

        continuousText.animateRemoverText(process, true)
        continuousText.setRevealAnimationListener {
            continuousText.visibility = View.INVISIBLE
            // updateAnimCount may set isGameWon, which is why the restart below checks it
            // afterwards.
            updateAnimCount(selectedImageView)
            // the match's reveal is over: the cards take touches again and the paused countdown goes on
            isTouchable = true
            timerText?.setVisibility(View.VISIBLE)
            if (!isGameWon) onTimerRestart()
        }
    }

    /**
     * The root layout and the Handler are made here, before any view exists, so onCreateView can
     * simply return the same root.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFullRLayout = RelativeLayout(activity)
        orientation = -1
        handler = Handler()
        myView = mFullRLayout
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return myView
    }

    /**
     * Runs three rounds, each posted shuffleTime after the last. Each round reshuffles the list of
     * all cards, and every card glides over 700 ms to the slot of its new index, which mixes
     * positions while the slot arrays stay fixed. The shuffle sound plays only in the first round.
     * Recursion stops once shuffleCount reaches 3, so a reset must zero shuffleCount and restore
     * shuffleTime.
     */
    private fun shuffleTheCardsAnimation() {
        if (shuffleCount < 3) {
            handler!!.postDelayed(
                Runnable {
                    mAllObjectsList?.let { Collections.shuffle(it) }
                    if (shuffleCount == 0){
                        SoundService.playSound(getActivity(), R.raw.game_appear_shuffle)
                    }
                    for (counter in 0 until mAllObjectsList!!.size) {
                        if (shuffleCount == 2) {
                            mAllObjectsList!![counter].animate().x(mAllImagesLeftMargin[counter])
                                .y(mAllImagesTopMargin[counter]).setDuration(700)
                                .setDuration(700)
                                .setInterpolator(LinearInterpolator())
                                .start()
                        } else {
                            shuffleAnimateCards(counter, LinearInterpolator())
                        }
                    }
                    shuffleCount++
                    shuffleTime = 400
                    shuffleTheCardsAnimation()
                },
                shuffleTime
            )
        }
    }

    /**
     * Starts a background thread that subtracts 1000 ms, reports the new value and sleeps one
     * second, repeating until the time reaches zero or the thread is interrupted. The first report
     * comes at once, so a fresh 120000 ms shows 01:59 first. The countdown sound starts at 14
     * whole seconds if the "Game_sound_key" preference is on. Each call makes a new thread, so any
     * earlier thread has to be interrupted first or both would count down.
     */
    private fun startTimer() {
        mTimerThread = object : Thread() {
            override fun run() {
                try {
                    while (mCountDownTime > 0) {
                        isCountdownRunning = true
                        mCountDownTime -= 1000
                        if ((mCountDownTime / 1000).toInt() == 14) {
                            val isSound = PreferenceData.getInstance().getBooleanData("Game_sound_key")
                            if (isSound) mCountdownSound!!.start()
                        }
                        updateProgress(mCountDownTime)
                        sleep((1000).toLong())
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        (mTimerThread as Thread).start()
    }

    /**
     * Stops the countdown and keeps the sound's position for onTimerRestart; once the round is
     * won, the player is left alone because showAlertDialog may already have released it.
     */
    private fun timerPause() {
        interruptTimerThread()
        if (!isGameWon) {
            if (mCountdownSound!!.isPlaying) {
                mSoundPos = mCountdownSound!!.currentPosition
                mCountdownSound!!.pause()
            }
        }
    }

    /**
     * Dims the placed image and counts one finished reveal. mViewLayout holds mTotalItems + mDup
     * shadows plus the unmatched picture cards, so mTotalItems + mDup - (childCount - mTotalItems)
     * equals the matches made. With 7 items and 3 matches, childCount is 12 and the value is 8 - 5
     * = 3. The count rises by at most one per call, and the round is won once every picture card
     * is gone and every reveal is counted.
     */
    fun updateAnimCount(mImageView: ImageView?) {
        mImageView!!.alpha = 0.5f
        val itemCount = mTotalItems + mDup -
                (mViewLayout!!.childCount - mTotalItems)
        if (itemCount != mAnimatedCount) {
            mAnimatedCount++
        }
        if (mViewLayout!!.childCount == mTotalItems + mDup
            && mAnimatedCount == mTotalItems
        ) {
            isGameWon = true
            showAlertDialog()
        }
    }

    /**
     * Builds one round. A call with isBackVisible true and isFirstTime false is a replay, tracked
     * as "Replay", and leaves mFbLevel unchanged; every other call increments mFbLevel and is
     * tracked as "Initiated". It then picks the round's names, sizes the grid from the screen and
     * adds the timer label. Next it creates the shadow, picture and combined card lists, in that
     * order, and starts the shuffle and the delayed listener step. Any exception is caught and
     * printed.
     */
    fun Initialize(
        isBackVisible: Boolean,
        isFirstTime: Boolean
    ) {
        try {
            if (!(isBackVisible && !isFirstTime)) mFbLevel++
            val event =
                if (isBackVisible && !isFirstTime) "Replay" else "Initiated"
            trackAnalytics(event)
            mSoundPos = 0
            mCountDownPauseTime = 0

            mCountdownSound?.release()
            mCountdownSound = MediaPlayer.create(activity, R.raw.done)


            if (mFullRLayout != null && mFullRLayout ?.childCount!! > 0) {
                mFullRLayout!!.removeAllViews()
                mImage!!.clear()
                mAllObjectsList!!.clear()
            }

            // When the next window would run past the pool, the pool is reshuffled and rounds
            // restart at 0. For example, 20 names, 7 per round and mLevelNo 2 would need index 20,
            // so it wraps.
            if ((mLevelNo + 1) * mTotalItems > mMatchImageName?.size!!) {
                mMatchImageName?.let { Collections.shuffle(it) }
                mLevelNo = 0
            }

            var count = mLevelNo * mTotalItems

            Logger.debug("TeddyBear", ("count:" + count))


            Logger.debug("TeddyBear", ("mDemoImages 11111:" + mDemoImages?.size))

            // On the first round with demo images, the demos fill the start of mImage and the loop
            // skips their pool indices. For example, 3 demo images with 7 per round give the demos
            // plus pool indices 3 to 6, which hold the first shuffled non-demo names.
            if (mDemoImages != null && mDemoImages?.isNotEmpty() == true && isBackVisible && firstTime) {

                mDemoImages?.let { mImage?.addAll(it) }
                count = mDemoImages?.size ?: 0
            }

            // Walks the round's window [mLevelNo * mTotalItems, (mLevelNo + 1) * mTotalItems) and
            // adds each name not already in mImage; a name already present is skipped, leaving the
            // round one name short.
            while (count >= mLevelNo * mTotalItems
                && count < (mLevelNo + 1) * mTotalItems
            ) {

                Logger.debug(
                    "TeddyBear",
                    ("count:: " + count + ", mMatchImageName:: " + mMatchImageName?.size)
                )


                if (mImage != null && mImage!!.contains(mMatchImageName?.get(count))) {
                    count++
                    continue
                } else {
                    mImage?.let { mMatchImageName?.get(count)?.let { imageName -> it.add(imageName) } }
                }
                count++
            }
            Logger.debug("TeddyBear", (" mImage:: " + mImage?.size))

            mAllImagesLeftMargin =
                FloatArray(mTotalItems * 2 + mDup)
            mAllImagesTopMargin =
                FloatArray(mTotalItems * 2 + mDup)
            // Two minutes in milliseconds; mStarLogic measures its thresholds against this.
            mCountDownTime = 120000
            // The card area uses the screen size divided by 1.3, while this.width and this.height
            // still refer to the full screen.
            val width = (width / 1.3f).toInt()
            val  height = (height / 1.3f).toInt()
            mNumOfRows = 3
            mNoOfColumns = 5
            // Cards are square, with a side of scaled height / 3.5; a 1080 px screen gives 830 and
            // then 237 px. mTopMargin centers three rows at 1.2 spacing in the full height and
            // shifts them down a quarter card: (1080 - 853.2) / 2 + 59.25 gives 172. Five columns
            // by three rows make 15 slots.
            mImageHeight = (height / (mNumOfRows + .5f)).toInt()
            mImageWidth = mImageHeight
            mTopMargin =
                ((this.height -
                        (mImageHeight *
                                mNumOfRows) * (1.2f)) / 2 + mImageHeight * .5f / 2).toInt()

            // The timer label is added to the activity's main layout at the top right, 1.7 times
            // as wide as the measured sample text, so resetGame or onDestroyView must remove it
            // again.
            timerText = CustomTextView(activity)
            (activity?.findViewById<View>(R.id.MainLayoutLayout) as ViewGroup).addView(
                timerText
            )

            TextViewCompat.setTextAppearance(timerText!!, R.style.ButtonLabelText)
            timerText?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                LayoutHelper.iconSize() * .37f
            )

            timerText?.setGravity(Gravity.CENTER)
            val dummy = getString(R.string.txt_game_time)
            timerText?.text = dummy
            timerText?.setTextColor(Color.WHITE)

            val bounds = Rect()
            val paint = timerText?.getPaint()
            paint?.getTextBounds(dummy, 0, dummy.length, bounds)
            val strHeight = bounds.height()
            val strWidth = bounds.width()

            LayoutHelper.setRelativeLayoutParams(
                timerText,
                (strWidth * 1.7f).toInt(),
                0,
                0,
                LayoutHelper.iconSize() / 4,
                0,
                0,
                RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.ALIGN_PARENT_TOP
            )

            mFullRLayout!!.addView(mRLayout)
            LayoutHelper.setRelativeLayoutParams(
                mRLayout, width, height, (this.width - width) / 2, (strHeight - height) / 2
            )
            mShadowObjectList = ArrayList()
            mVisibleObjectList = ArrayList()

            mAllObjectsList = ArrayList()
            mViewLayout= RelativeLayout(activity)
            mFullRLayout!!.addView(mViewLayout)
            // With motion splitting off, a second finger is not delivered to another card, so only
            // one card is dragged at a time.
            mViewLayout!!.setMotionEventSplittingEnabled(false)
            LayoutHelper.initParams(mViewLayout, -1, -1)
            // Shadows are created and added first, then the picture cards, and allViewsCreation
            // finally shuffles and places the combined list.
            shadowViewsCreation()
            visibleViewsCreation()
            allViewsCreation()
            isAnimPlaying = true

            shuffleTheCardsAnimation()
            mSetOnclickListenerAndStart(
                3800,
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only after onNotificationDialogShown has set isPaused. It ends any drag left open and
     * finishes the round if all picture cards were already matched. It also shows a one-time
     * notice whose button resumes play through onDialogDownloadBtnClickListener. If the deal was
     * interrupted, it snaps every card into its slot and attaches listeners at once, without
     * starting a timer.
     */
    fun onGameResume() {
        if (isPaused) {
            isPaused = false
            if (isDragging) {
                for (i in mVisibleObjectList!!.indices) {
                    mVisibleObjectList!![i].clearAnimation()
                    mVisibleObjectList!![i].scaleX = 1f
                    mVisibleObjectList!![i].scaleY = 1f
                }
                setAfterActionUP()
                isDragging = false
            }
            mBackEnable = true
            if (mViewLayout!!.childCount == mTotalItems + mDup) {
                showAlertDialog()
            }
            // Companion.isResumed is shared by every instance, so the notice shows at most once
            // until its button clears the flag.
            if (!isGameWon && !isBackClicked && !isTimeOver && !Companion.isResumed) {
                Companion.isResumed = true
                SubscriptionManager.getInstance().getSubscriptionValidation()
                    .setActiveInternetView(
                        activity,
                        getString(R.string.internet_connection_is_not_available_),
                        "",
                        getString(R.string.lately_the_game_crashed_in_the_middle_of_gameplay_if_problem_persists_please_send_us_your_feedback_on_the),
                        getString(R.string.ok),
                        getString(R.string.send_feedback),
                        this, 10008
                    )
            }
            if (isAnimPlaying) {
                for (counter in 0 until mAllObjectsList!!.size) {
                    arrangeAfterAnimation(counter)
                    mAllObjectsList!![counter].animate()
                        .x(mAllImagesLeftMargin[counter])
                        .y(mAllImagesTopMargin[counter])
                        .setDuration(700).setDuration(700)
                        .setInterpolator(
                            LinearInterpolator()
                        )
                        .start()
                }
                mSetOnclickListenerAndStart(0, false)
            }
        }
    }

    /**
     * Freezes the round when something covers it or the fragment pauses. All posted steps are
     * dropped, touch is re-enabled, and mAnimatedCount is set to the number of matches made,
     * because a cancelled reveal would never call updateAnimCount. The timer stops and the sound
     * position is saved for a later restart.
     */
    fun onNotificationDialogShown() {
        try {
            handler!!.removeCallbacksAndMessages(null)
            isTouchable = true
            mPlacedImg?.alpha = 0.5f
            if (mTotalItems + mDup -
                (mViewLayout!!.childCount - mTotalItems) !=
                mAnimatedCount
            ) {
                mAnimatedCount = mTotalItems + mDup -
                        (mViewLayout!!.childCount - mTotalItems)
            }
            interruptTimerThread()
            if (!isGameWon && mCountdownSound!!.isPlaying) {
                mSoundPos = mCountdownSound!!.currentPosition
                mCountdownSound!!.pause()
            }

            isPaused = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        onNotificationDialogShown()
    }

    /**
     * Shuffles the combined cards and lays them out column by column. marginLeft is (width - 2 *
     * columns * card width) / 2 plus card width / 0.55; for example, 1920 px with 237 px cards
     * gives -225 + 430.9, which becomes 205.
     */
    fun allViewsCreation() {
        Collections.shuffle(mAllObjectsList)
        val marginLeft =
            ((width.toFloat() -
                    (mNoOfColumns *
                            mImageWidth) * 2.0f) / 2
                    + mImageWidth * 1.0f / (.55)).toInt()
        mAllObjectsList =
            rearrangeAllViewPositions(
                mAllObjectsList,
                marginLeft
            )
    }

    /**
     * Creates mDup more shadows than picture cards; the extra ones are decoys with no matching
     * picture.
     */
    fun shadowViewsCreation() {
        mShadowObjectList = createViews(
            mShadowObjectList,
            true, mTotalItems + mDup
        )
        mAllObjectsList!!.addAll(mShadowObjectList!!)
    }

    fun visibleViewsCreation() {
        mVisibleObjectList = createViews(
            mVisibleObjectList,
            false, mTotalItems
        )
        mAllObjectsList!!.addAll(mVisibleObjectList!!)
    }


    /**
     * Writes one progress record keyed by the screenshot id, then sets mId to 0 so later calls
     * write nothing until a new screenshot is stored. When isGameAbsoulty is true and no stars
     * were assigned, stars come from StarFailureLogic using the correct and failed counts;
     * showLevelCompleteDialog passes false after setting stars itself.
     */
    fun storeDataToDataBase(isGameAbsoulty: Boolean) {
        if (mId == null || mId != 0L) {
            if (mNoOfStars == 0 && isGameAbsoulty) {
                mNoOfStars = StarFailureLogic.starFailureLogicHard(mCorrectCount, mMatchFailedCount)
            }
            ProgressReportUtils.addToDataBase(
                MyActivity(
                    mId!!,
                    gameObj!!.levelId,
                    gameObj!!.parentId,
                    "MatchingGame Hard",
                    mId.toString(),
                    mNoOfStars,
                    mId!!
                )
            )


            mId = 0L
        }
    }


    /**
     * Tears the round down to a blank state and calls Initialize(isTimerStart, false). It removes
     * the activity-level timer label, stops the timer, and zeroes the counters and shuffle state.
     * It also drops pending handler steps, shows the back button and clears FLAG_NOT_TOUCHABLE on
     * the window. Passing true makes Initialize treat the new round as a replay.
     */
    fun resetGame(isTimerStart: Boolean) {
        mViewLayout?.removeAllViews()
        mImage?.clear()
        mFullRLayout?.removeAllViews()
        val contentLayout =
            requireActivity().findViewById<View>(R.id.MainLayoutLayout) as ViewGroup
        contentLayout.removeView(timerText)
        mRLayout?.removeAllViews()
        mAllObjectsList?.clear()
        interruptTimerThread()

        shuffleTime = 1000;
        isTimeOver = false;
        mAnimatedCount = 0
        mCorrectCount = 0
        mMatchFailedCount = 0
        orientation = -1
        shuffleCount = 0
        val id_backbutton: ImageView? = requireView().findViewById<ImageView>(ViewIds.id_backbutton)
        id_backbutton?.visibility = View.VISIBLE
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        isGameWon = false
        isDragging = false
        mBackEnable = true
        handler?.removeCallbacksAndMessages(null)
        mNoOfStars = 0
        Initialize(isTimerStart, false)
    }

    /**
     * Picks the next card of the pop chain: forward from index 0 when inButtonsOnly is true,
     * backward from the last index otherwise. The chain ends once currentAnimCount passes the last
     * index, so an empty list does nothing.
     */
    fun setAnimation(
        mViewsList: ArrayList<ImageView>, inButtonsOnly: Boolean,currentAnimCount: Int
    ) {
        val viewCount = mViewsList.size - 1
        delay += .35f

        if (currentAnimCount <= viewCount) {
            val selectedImageView: ImageView = if (inButtonsOnly) {
                mViewsList[currentAnimCount]
            } else {
                mViewsList[viewCount - currentAnimCount]
            }
            scaleInScaleOutAnim(mViewsList, selectedImageView,inButtonsOnly,currentAnimCount)
            delay += .35f
        }
    }


    /**
     * Creates noOfItems hidden cards and adds each one to mViewLayout. The first seven take their
     * image and tag from mImage by index, so shadow i and picture i share a tag, which is what
     * onTouch matches on. Shadows from index 7 on get a random pool name that is not in this
     * round. Every shadow is tinted with a solid color filter, so it shows as a silhouette. The
     * list is reshuffled after each add.
     */
    fun createViews(
        mViewsList: ArrayList<ImageView>?, isCreatingShadowViews: Boolean,
        noOfItems: Int,
    ): ArrayList<ImageView> {
        // Index of the last random pick, so two shadow views in a row never repeat
        var testNumber = 0
        for (counter in 0 until noOfItems) {
            val imageView =
                ImageView(activity)
            var drawable: Drawable? = null
            if (counter < 7) {
                val drawableFromFolder = mImage?.get(counter)?.let { name ->
                    gameItems?.mImagePath?.let { AssetImageLoader.getDrawableFromFolder(name, it) }
                }
                val color = Color.parseColor("#09249b")
                val cardDefaultColor =
                    Color.parseColor("#043483")
                imageView.setImageDrawable(
                    drawableFromFolder
                )
                imageView.tag = mImage!![counter]
            }
            if (isCreatingShadowViews) {
                if (counter > 6) {
                    val randomGenerator = Random()
                    var random = randomGenerator.nextInt(mMatchImageName!!.size)
                    while (mImage!!.contains(mMatchImageName!![random]) || testNumber == random) {
                        random = randomGenerator.nextInt(mMatchImageName!!.size)
                    }

                    drawable = mMatchImageName?.get(random)?.let { name ->
                        gameItems?.mImagePath?.let { AssetImageLoader.getDrawableFromFolder(name, it) }
                    }
                    imageView.setImageDrawable(drawable)
                    imageView.tag = mMatchImageName!![random]
                    testNumber = random
                }
                imageView.setColorFilter(
                    Color.parseColor("#1831cf"),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            imageView.visibility = View.INVISIBLE
            mViewsList!!.add(imageView)
            Collections.shuffle(mViewsList)
            mViewLayout!!.addView(imageView)
        }
        return mViewsList!!
    }

    /**
     * Fills slots column by column, three rows per column, so index 4 lands in column 1, row 1.
     * Slots are 1.3 card sizes apart. Each placed card is made visible and its slot is recorded in
     * the margin arrays by index for later animations. Cards past the 15th get no slot.
     */
    fun rearrangeAllViewPositions(
        mAllObjectsList: ArrayList<ImageView>?,
        mMarginLeft: Int
    ): ArrayList<ImageView>? {
        var mCount = 0
        for (i in 0 until mNoOfColumns) {
            for (j in 0 until mNumOfRows) {
                if (mCount < mAllObjectsList!!.size) {
                    val mLeftMargin =
                        (mMarginLeft
                                + mImageWidth * (i) * 1.3f).toInt()
                    val mTopMargin =
                        (mTopMargin
                                + mImageHeight * (j) * 1.3f).toInt()
                    LayoutHelper.initParams(
                        mAllObjectsList[mCount],
                        mImageWidth,
                        mImageHeight,
                        mLeftMargin,
                        mTopMargin
                    )
                    mAllObjectsList[mCount].visibility = View.VISIBLE
                    this.mAllImagesLeftMargin[mCount] =
                        mLeftMargin.toFloat()
                    this.mAllImagesTopMargin[mCount] =
                        mTopMargin.toFloat()
                    mCount++
                }
            }
        }
        return mAllObjectsList
    }

    /**
     * Glides card counter to slot counter over 700 ms with the given interpolator; its layout
     * params stay as they were until arrangeAfterAnimation runs.
     */
    fun shuffleAnimateCards(counter: Int, mInterpolator: TimeInterpolator?) {
        mAllObjectsList!![counter].animate().x(mAllImagesLeftMargin[counter])
            .y(mAllImagesTopMargin[counter]).setDuration(700)
            .setInterpolator(mInterpolator).start()
    }

    /**
     * Called on the timer thread. It records the value as the resume point at once and formats the
     * label on the UI thread, with minutes and leftover seconds as two digits each; for example,
     * 75000 ms gives 01 and 15. At exactly zero the countdown is marked stopped, and unless the
     * round was won, the time-over dialog opens.
     */
    @SuppressLint("DefaultLocale")
    fun updateProgress(milliSecondsLeft: Long) {
        mCountDownPauseTime = milliSecondsLeft
        activity?.runOnUiThread(
            Runnable {
                val text = String.format(
                    getString(R.string.txt_time_min_sec),
                    String.format(
                        "%02d",
                        TimeUnit.MILLISECONDS.toMinutes(milliSecondsLeft)
                    ),
                    String.format(
                        "%02d",
                        TimeUnit.MILLISECONDS.toSeconds(milliSecondsLeft) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS
                                        .toMinutes(milliSecondsLeft)
                                )
                    )
                )
                timerText!!.text = text
                if (milliSecondsLeft == 0L) {
                    isCountdownRunning = false
                    if (!isGameWon) {
                        isTimeOver = true
                        showTimeOverDialog()
                    }
                }
            })
    }

    /**
     * Ends a won round. It does nothing after time has run out or while picture cards remain.
     * Otherwise it stops and releases the countdown sound, marks the win and stops the timer.
     * After 100 ms, and only if the round is not paused, it clears every layer and shows the
     * level-complete screen; a paused round is finished later from onGameResume.
     */
    fun showAlertDialog() {
        if (isTimeOver) {
            return
        }
        if (mViewLayout != null && mViewLayout!!.childCount == mTotalItems + mDup) {
            if (mCountdownSound != null && mCountdownSound!!.isPlaying) {
                mCountdownSound?.stop()
                mCountdownSound?.release()
            }
            isGameWon = true
            mAnimatedCount = 0
            interruptTimerThread()
            isCountdownRunning = false
            handler?.postDelayed(
                Runnable {
                    if (!isPaused) {
                        mViewLayout?.removeAllViews()
                        mRLayout?.removeAllViews()
                        mFullRLayout?.removeAllViews()

                        mAllObjectsList?.clear()

                        showLevelCompleteDialog()
                    }
                },
                100
            )
        }
    }

    /**
     * Resumes the countdown sound from its saved position when sound is on, continues from the
     * last reported time if there is one, and starts a new timer thread.
     */
    fun onTimerRestart() {
        if (mSoundPos > 0) {
            val isSound = PreferenceData.getInstance().getBooleanData("Game_sound_key")
            if (isSound) {
                mCountdownSound!!.seekTo(mSoundPos)
                mCountdownSound!!.start()
                mSoundPos = 0
            }
        }
        if (mCountDownPauseTime > 0) {
            mCountDownTime = mCountDownPauseTime
        }
        startTimer()
    }

    /**
     * Called when the quit dialog is dismissed. It clears the isCountdownRunning flag that
     * onBackButtonClicked set, then resumes like onTimerRestart, unless the deal is still running;
     * in that case the pending listener step starts the timer.
     */
    fun onQuitDialogCancelClicked() {
        val isAnimationPlaying: Boolean = isAnimPlaying
        isCountdownRunning = false
        isBackClicked = false
        if (!isAnimationPlaying) {
            if (mSoundPos > 0) {
                val isSound = PreferenceData.getInstance().getBooleanData("Game_sound_key")
                if (isSound) {
                    mCountdownSound!!.seekTo(mSoundPos)
                    mCountdownSound!!.start()
                    mSoundPos = 0
                }
            }
            if (mCountDownPauseTime > 0) {
                mCountDownTime = mCountDownPauseTime
            }
            startTimer()
        }
    }

    /**
     * Feedback for a correct drop: a tap sound, particles on the shadow card, and a 1.2x bounce.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    fun particleEffectAnim(imageItem: ImageView?) {
        // Play Zoom in bounce anim
        SoundManager.playSound(R.raw.game_tap)
        ParticleEffects.getInstance().particalFunction(imageItem, getActivity())

        imageItem!!.animate().scaleX(1.2f).scaleY(1.2f)
            .setDuration(500).withEndAction(Runnable {
                imageItem.animate().scaleX(1f).scaleY(1f)
                    .setDuration(300)
            }).start()

    }

    /**
     * Drives the drag. DOWN remembers the card's position and touch point, plays that card's sound
     * and starts the lift animation; MOVE follows the active pointer. UP tests the card against
     * each shadow, and POINTER_UP of the active finger cancels the drag. Nothing happens while
     * isTouchable is false, and returning true keeps the rest of the gesture coming to this card.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(myView: View, myMotionEvent: MotionEvent): Boolean {
        val action = myMotionEvent.actionMasked
        currentTouchView = myView
        if (!isTouchable){
            return false
        }

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mBackEnable = false
                val pointerIndex = myMotionEvent.actionIndex
                val x = myMotionEvent.getX(pointerIndex)
                val y = myMotionEvent.getY(pointerIndex)
                TouchedView = myView
                currentX = x
                currentY = y
                onDownX = (
                        myView.x)
                onDownY = (
                        myView.y)

                for (k in mVisibleObjectList!!.indices) {
                    if (mVisibleObjectList!![k].tag.toString() == TouchedView!!.tag.toString()) {
                        val resId =
                            mTouchSoundList!![k]
                        SoundManager.playSound(resId)
                    }
                }
                // At ACTION_DOWN the only pointer is at index 0, so its id identifies the drag
                // from here on.
                mActivePointer = myMotionEvent.getPointerId(0)

                myView.startAnimation(
                    AnimationUtils.loadAnimation(
                        activity, R.anim.move_animation
                    )
                )


                return true
            }
            MotionEvent.ACTION_UP -> {
                mBackEnable = true
                myView.clearAnimation()
                myView.scaleX = 1f
                myView.scaleY = 1f

                // Only the first shadow the card overlaps decides. The same tag is a match and
                // returns early; any other tag plays the miss sound, counts a failure and stops
                // the search. A drop over no shadow just sends the card back.
                for (imageView in mShadowObjectList!!) {

                    val myViewRect = Rect()

                    imageView.getHitRect(myViewRect)


                    val touchedViewRect = Rect()

                    myView.getHitRect(touchedViewRect)

                    if (Rect.intersects(myViewRect, touchedViewRect)) {


                        if (myView.tag == imageView.tag) {
                            isTouchable = false
                            imageView.clearColorFilter()

                            // Removing the picture card lowers mViewLayout's child count, which
                            // updateAnimCount and showAlertDialog use to count matches and detect
                            // the win.
                            mViewLayout!!.removeView(myView)

                            particleEffectAnim(imageView)

                            myView.setOnTouchListener(null)
                            imageView.setOnTouchListener(null)

                            val itemName = imageView.tag.toString()
                            // Correct match: show the curtain and the matched item
                            handler?.postDelayed(
                                Runnable
                                {
                                    // This runs 500 ms later, when the activity may already be
                                    // gone, and every view created below needs it.
                                    if (activity == null) {
                                        return@Runnable
                                    }
                                    mAnimRLayout = RelativeLayout(context)
                                    LayoutHelper.setRelativeLayoutParams(mAnimRLayout, -1, -1)
                                    val bg =
                                        ObjectAnimator.ofFloat(
                                            activity?.findViewById<RelativeLayout>(ViewIds.id_game_header),
                                            "alpha",
                                            1f,
                                            0f
                                        )
                                    bg.duration = 300
                                    bg.start()
                                    timerText?.setVisibility(View.GONE)

                                    topImage= ImageView(context)
                                    topImage!!.setImageResource(R.drawable.golden_curtain)

                                    bottomImage= ImageView(context)
                                    bottomImage!!.setBackgroundResource(R.drawable.img9)

                                    centerAnimTxt = CustomTextView(context)
                                    val padding = DeviceConfig.Height * .07f
                                    centerAnimTxt!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding)
                                    centerAnimTxt?.setTextColor(Color.WHITE)
                                    centerAnimTxt?.setTypeface(null, Typeface.BOLD)
                                    centerAnimTxt?.setShadow(R.drawable.text_shadow_gray)

                                    centerAnimImg = ImageView(context)
                                    centerAnimImg!!.visibility = View.INVISIBLE

                                    mAnimRLayout!!.addView(topImage)
                                    mAnimRLayout!!.addView(centerAnimImg)
                                    mAnimRLayout!!.addView(bottomImage)
                                    mAnimRLayout!!.addView(centerAnimTxt)
                                    mFullRLayout?.addView(mAnimRLayout)

                                    val width12 = width
                                    val height12 = height
                                    val drawable =
                                        AssetImageLoader.getDrawableFromFolder(
                                            imageView.tag.toString(),
                                            gameItems!!.mImagePath!!
                                        )
                                    centerAnimImg?.setImageDrawable(drawable)
                                    LayoutHelper.setRelativeLayoutParams(topImage, -1, -1)
                                    LayoutHelper.setRelativeLayoutParams(
                                        bottomImage,
                                        width12,
                                        (height12 * .9 * .65).toInt()
                                    )

                                    val txtMarginTop: Int
                                    val txtMarginTopAfterImage: Int

                                    // A wider-than-tall image is scaled to the card width, and
                                    // half of the leftover card height is added to a base offset.
                                    // For example, a 1080 px phone height, 237 px cards and a 400
                                    // by 200 image give 157 + 59 = 216 for the image top and (216
                                    // + 388) * 1.15, which becomes 694, for the caption.
                                    if (drawable?.intrinsicWidth!! > drawable?.intrinsicHeight!!) {
                                        Logger.debug("CenterImage","imageName IF::::"+imageView.tag)
                                        val animWidth = (mImageWidth*drawable!!.intrinsicHeight)/drawable.intrinsicWidth
                                        val animHeight = (mImageHeight - animWidth)

                                        val x: Double

                                        if (DisplayHelper.isTablet()) {
                                            Logger.debug("CenterImage","imageName(AppWindowManager.isTablet()::::::"+imageView.tag+"\"")
                                            x = height12 * .3 * 0.45
                                        } else {
                                            x = height12 * .31 * .47
                                        }
                                        txtMarginTop = (x).toInt() + (animHeight/2)
                                        txtMarginTopAfterImage =
                                            ((txtMarginTop + (height12*.6*.6).toInt()).toFloat() * 1.15f).toInt()
                                    }else{
                                        // Other images use a fixed top of height * 0.2, such as
                                        // 216 on a 1080 px screen, with the caption at (216 + 388)
                                        // * 1.2, which becomes 724.
                                        Logger.debug("CenterImage","imageName ELSE:::::::"+imageView.tag+"\"")
                                        txtMarginTop = (height12*.4*.5).toInt()
                                        txtMarginTopAfterImage =
                                            ((txtMarginTop + (height12*.6*.6).toInt()).toFloat() * 1.2f).toInt()
                                    }

                                    LayoutHelper.setRelativeLayoutParams(
                                        centerAnimImg,
                                        (width12*.5*.5).toInt(),
                                        (height12*.6*.6).toInt(),
                                        0, txtMarginTop,
                                        0, 0, 14
                                    )

                                    LayoutHelper.setRelativeLayoutParams(
                                        centerAnimTxt,
                                        0,
                                        (padding*1.5).toInt(),
                                        0, txtMarginTopAfterImage, 0, 0, 14
                                    )

                                    LayoutHelper.padding(centerAnimTxt!!, 0,(padding*.075).toInt(), 0, 0)

                                    LayoutHelper.addRule(topImage, RelativeLayout.ALIGN_PARENT_TOP)

                                    topImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
                                    bottomImage!!.scaleType = ImageView.ScaleType.CENTER_CROP

                                    LayoutHelper.addRule(centerAnimTxt, RelativeLayout.CENTER_HORIZONTAL)

                                    LayoutHelper.addRule(bottomImage, RelativeLayout.ALIGN_PARENT_BOTTOM)
                                    LayoutHelper.addRule(centerAnimImg, RelativeLayout.CENTER_HORIZONTAL)

                                    // The placed image is a square, half the width left after two
                                    // cards, starting at the matched shadow's top-left corner; for
                                    // example, 1920 px with 237 px cards gives 723.
                                    val mWidth = (width12 - (mImageWidth * 2)) / 2
                                    val mheight =
                                        myViewRect.top
                                    val mLeft = myViewRect.left
                                    topImage?.visibility = View.VISIBLE
                                    bottomImage?.visibility = View.VISIBLE

                                    val animatorSet = AnimatorSet()

                                    // The two curtain halves slide in together over 500 ms, the
                                    // top from half a screen width above and the bottom from a
                                    // full screen width below.
                                    val obj2 = ObjectAnimator.ofFloat(
                                        topImage,
                                        "translationY",
                                        -(width12 / 2).toFloat(),
                                        0f
                                    )
                                    obj2.duration = 500

                                    val obj1 = ObjectAnimator.ofFloat(
                                        bottomImage, "translationY", width12.toFloat(), 0f
                                    )
                                    obj1.duration = 500

                                    animatorSet.playTogether(obj2, obj1)

                                    animatorSet.start()

                                    // The countdown stays paused for the whole reveal; the
                                    // caption's reveal listener in setTranslateAnimation restarts
                                    // it.
                                    timerPause()

                                    animatorSet.addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {}
                                        override fun onAnimationEnd(animation: Animator) {
                                            topImage?.visibility = View.GONE
                                            bottomImage?.visibility = View.GONE
                                            // After the curtains finish, 1500 ms pass before the
                                            // placed image appears and its caption starts.
                                            handler?.postDelayed(Runnable {

                                                mPlacedImg = ImageView(activity)
                                                mFullRLayout!!.addView(mPlacedImg)
                                                mPlacedImg?.tag = imageView.tag
                                                LayoutHelper.setRelativeLayoutParams(
                                                    mPlacedImg,
                                                    mWidth,
                                                    mWidth,
                                                    mLeft,
                                                    mheight
                                                )
                                                val pulse = AnimationUtils.loadAnimation(
                                                    activity, R.anim.pulse
                                                )
                                                mPlacedImg?.startAnimation(pulse)
                                                mPlacedImg?.clearColorFilter()
                                                val drawableFromFolder =
                                                    AssetImageLoader.getDrawableFromFolder(
                                                        itemName,
                                                        gameItems?.mImagePath!!
                                                    )
                                                mPlacedImg?.setImageDrawable(
                                                    drawableFromFolder
                                                )

                                                setTranslateAnimation(itemName, mPlacedImg)

                                            }, 1500)
                                        }

                                        override fun onAnimationCancel(animation: Animator) {}
                                        override fun onAnimationRepeat(animation: Animator) {}
                                    })
                                },  500)

                            return true

                        }
                        SoundManager.playSound(R.raw.sentence_not_match)
                        mMatchFailedCount++
                        break
                    }
                }

                // The listener comes off the dropped card here. setAfterActionUP puts it back on
                // all picture cards once the 200 ms return finishes, so the card cannot be grabbed
                // mid-flight.
                myView.setOnTouchListener(null)
                setAfterActionUP()
                mBackEnable = true
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = myMotionEvent.actionIndex
                val pointerId = myMotionEvent.getPointerId(pointerIndex)
                if (pointerId == mActivePointer) {
                    myView.clearAnimation()
                    myView.scaleX = 1f
                    myView.scaleY = 1f
                    myView.setOnTouchListener(null)
                    setAfterActionUP()
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {

                val pointerIndex = myMotionEvent.actionIndex
                val pointerId = myMotionEvent.getPointerId(pointerIndex)
                if (pointerId == mActivePointer) {
                    val x = myMotionEvent.getX(pointerIndex)
                    val y = myMotionEvent.getY(pointerIndex)
                    // getX is relative to the card, and the card moves with the finger, so the
                    // offset from the DOWN point is exactly how far to shift; a card grabbed at 50
                    // and now touched at 62 moves 12 px right, and currentX never needs updating.
                    val dx = x - currentX
                    val dy = y - currentY
                    isDragging = true

                    LayoutHelper.setRelativeLayoutParams(
                        myView,
                        0,
                        0,
                        (myView.x + dx).toInt(),
                        (dy + myView.y).toInt()
                    )
                    // Draws the dragged card above the shadows it passes over.
                    myView.bringToFront()
                    return true
                }
            }
        }
        return true
    }

    /**
     * Sends currentTouchView back to its ACTION_DOWN spot. The 200 ms animation is for looks,
     * while left, top and the layout params are set at once so a later layout does not undo the
     * move. The touch listeners return when the animation ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setAfterActionUP() {
        mBackEnable = true
        currentTouchView!!.animate().x(onDownX).y(onDownY).setDuration(200)
            .setInterpolator(LinearInterpolator())
            .withEndAction(Runnable {
                for (t in mVisibleObjectList!!.indices) {
                    mVisibleObjectList!![t].setOnTouchListener(this@MatchingGameHardFragment)
                }
            })
        currentTouchView!!.left = onDownX.toInt()
        currentTouchView!!.top = onDownY.toInt()
        LayoutHelper.setRelativeLayoutParams(
            currentTouchView,
            0,
            0,
            onDownX.toInt(),
            onDownY.toInt()
        )
    }

    /**
     * Stops the countdown while the quit dialog is up. Setting isCountdownRunning keeps a pending
     * listener step from starting a new timer, and onQuitDialogCancelClicked clears it.
     */
    fun onBackButtonClicked() {
        trackAnalytics("Partially Completed")
        isBackClicked = true
        isCountdownRunning = true
        interruptTimerThread()
        if (!isGameWon) {
            if (mCountdownSound!!.isPlaying) {
                mSoundPos = mCountdownSound!!.currentPosition
                mCountdownSound!!.pause()
            }
        }
    }

    /**
     * Sizes the root and the background layer to the full screen; it needs getScreenSize first and
     * must run before Initialize adds mRLayout.
     */
    fun initializeLayout() {
        val params = FrameLayout.LayoutParams(
            width,
            height
        )
        mFullRLayout!!.layoutParams = params
        mRLayout = RelativeLayout(activity)
        mRLayout!!.layoutParams = params
    }

    override fun onCompletion(mePlayer: MediaPlayer) {
        mePlayer.release()
    }

    /**
     * Moves to the next round. After the last round, the pool is refilled from the item's full
     * name list, unshuffled and with nothing removed, and mNoOfLevels is recomputed.
     * resetGame(false) then starts the round as new, so mFbLevel goes up, and demo images are not
     * added because firstTime is now false.
     */
    override fun OnNextButtonClick() {
        isPaused = false
        mLevelNo++
        firstTime = false
        centerAnimImg?.visibility = View.GONE
        centerAnimImg?.setImageDrawable(null)
        centerAnimTxt?.visibility = View.GONE
        topImage?.visibility = View.GONE
        bottomImage?.visibility = View.GONE

        if (mLevelNo >= mNoOfLevels) {
            mLevelNo = 0;
            mMatchImageName!!.clear()
            gameItems?.let {
                if (it.mImageName != null) {
                    mMatchImageName?.addAll(it.mImageName!!)
                }
            }
            mNoOfLevels = mMatchImageName!!.size / mTotalItems;
        }
        resetGame(false)
    }

    /**
     * Replays the same round after 100 ms. resetGame(true) makes Initialize count it as a replay,
     * and on the first round the demo images are put back because firstTime is still true.
     */
    override fun OnRetryButtonClick() {
        isPaused = false
        centerAnimImg?.visibility = View.GONE
        centerAnimImg?.setImageDrawable(null)
        centerAnimTxt?.visibility = View.GONE
        topImage?.visibility = View.GONE
        bottomImage?.visibility = View.GONE
        handler?.postDelayed(
            Runnable {
                resetGame(true)
            }, 100
        )
    }

    override fun OnExitClicked() {
        finishActivity()
    }

    /**
     * Stars come from the last reported remaining time. The record is then stored, the round's
     * names are saved with a flag telling whether this was the last round, and the congratulation
     * screen is shown. The leading space in " Completed" separates it from the category it is
     * appended to.
     */
    fun showLevelCompleteDialog() {
        trackAnalytics(" Completed")
        mNoOfStars =
            mStarLogic(mCountDownPauseTime)
        storeDataToDataBase(false)
        BackgroundGameStore.saveGameArray(gameObj!!.levelId,
            mImage!!, mLevelNo + 1 >= mNoOfLevels)

        activity?.setResult(Activity.RESULT_OK)
        NavigationManager.getInstance().setCongratulation(activity, mNoOfStars, true)

    }


    /**
     * Opens the time-over dialog in this fragment's child fragment manager, with this fragment as
     * its listener.
     */
    fun showTimeOverDialog() {
        val dialog = GameUpDialogFragment()
        val fm: FragmentManager = childFragmentManager
        dialog.show(fm, "GameUpDialogFragment")
        dialog.setGameUpListener(this)
    }

    /**
     * Sends the label appended to the category, so mode "hard" with " Completed" reads "Matching
     * Hard Game Completed". "Replay" is tracked here but never written to the progress report.
     */
    fun trackAnalytics(label: String) {
        AnalyticsTracker.getInstance().setEventName("Learning_Activities")
            .setId(gameObj!!.levelId)
            .setCategory(mFbCategory + label)
            .setVariant(gameObj!!.parentId)
            .setItemName("Matching Game")
            .setLevel(mFbLevel)
            .startTracking()
        // Only these events are written to the progress report
        when (label) {
            "Initiated", "Partially Completed", " Completed" ->
                ProgressReportScheduler.updateProgressReport(
                    requireContext(),
                    gameObj!!.parentId,
                    gameObj!!.levelId,
                    gameObj!!.uniqueId,
                    label
                )
        }
    }

    /**
     * Starts the same round again as a replay, the same path as Retry but without its delay.
     */
    override fun onGameUpPlayAgainClick() {
        resetGame(true)
    }

    override fun onGameBackToLevelsButtonClick() {
        finishActivity()
    }

    /**
     * Button of the notice shown by onGameResume. It clears the shared flag so the notice can show
     * again. It then resumes the countdown if one was running outside the deal; otherwise it
     * reruns the listener step, which starts a timer.
     */
    override fun onDialogDownloadBtnClickListener(type: Int) {
        if (Companion.isResumed) {
            Companion.isResumed = false
        }
        if (mCountDownPauseTime > 0 && isCountdownRunning && !isAnimPlaying) {
            mCountDownTime = mCountDownPauseTime
            if (mSoundPos > 0) {
                val isSound = PreferenceData.getInstance().getBooleanData("Game_sound_key")
                if (isSound) {
                    mCountdownSound!!.seekTo(mSoundPos)
                    mCountdownSound!!.start()
                    mSoundPos = 0
                }
            }
            startTimer()
        } else {
            mSetOnclickListenerAndStart(0, true)
        }
    }

    /**
     * Leaves the game without setting a result.
     */
    override fun onCancelBtnClickListener(type: Int) {
        activity?.finish()
    }


    /**
     * The order matters: the pool and screen size must exist before the layouts are sized and the
     * first round is built, and rotation tracking begins only after cards exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getTotalImages()
        getScreenSize()
        initializeLayout()
        Initialize(true, true)
        checkRotation()
    }

    companion object {
        const val TAG = "MatchingGameHardFragment"
        /**
         * Shared by every instance of this fragment, so the notice in onGameResume stays
         * suppressed until its button resets the flag.
         */
        private var isResumed = false
    }


}

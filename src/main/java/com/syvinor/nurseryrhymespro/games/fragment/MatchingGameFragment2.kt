/*
 * Runs a drag-and-drop matching game. Each level shows a row of tinted silhouettes and a row of
 * picture cards, and the child drags each card onto the silhouette with the same image. onCreate
 * reads the game object and image lists from the activity intent and builds the level order.
 * Initialize lays out one level and plays a timed shuffle, and only after it are touch listeners
 * attached to the cards. A correct drop starts a chain of animator listeners that shows the item
 * large with its name and sound, then returns it to its slot and ends with a typewriter caption
 * that calls updateAnimCount. The child count of mViewsRLayout and mAnimatedCount decide when the
 * level is complete, and then stars, analytics and progress are written.
 */
package com.syvinor.nurseryrhymespro.games.fragment

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore
import com.syvinor.nurseryrhymespro.games.Utility.ParticleEffects
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.StarFailureLogic
import com.syvinor.nurseryrhymespro.games.Utility.TypewriterTextView
import com.syvinor.nurseryrhymespro.games.activity.MatchingGameActivity
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LGameItems
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager
import app.layout.AnalyticsTracker
import app.layout.AssetImageLoader
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.NavigationManager
import listeners.GameResultListener
import logging.Logger
import app.resources.ViewIds
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * Implements View.OnTouchListener for the draggable cards and GameResultListener for the next,
 * retry and exit callbacks. The MediaPlayer completion callback only resets and releases the
 * player it receives.
 */
class MatchingGameFragment2 : BaseFragment2(), View.OnTouchListener,
    MediaPlayer.OnCompletionListener, GameResultListener {

    /**
     * Created in initializeLayout and added to mFullRLayout again by every Initialize call, sized
     * from 1/1.2 of the screen.
     */
    private var mRLayout: RelativeLayout? = null
    /**
     * Holds every shadow and visible card of the level, with the shadows added first. A correct
     * drop removes the dragged card from it, so its child count falls from 2 × mTotalItems to
     * mTotalItems once all cards are matched. updateAnimCount, onPause, onGameResume and
     * MatchEndListener all read that count.
     */
    var mViewsRLayout: RelativeLayout? = null
    /**
     * Root view returned by onCreateView. It is created once in onCreate and kept for every level,
     * with its children removed and rebuilt by Initialize.
     */
    var mFullRLayout: RelativeLayout? = null
    /**
     * Overlay that shows the matched item large. It is created for each match and detached by
     * MatchEndListener, and onPause treats a non-null parent as a match animation in progress.
     */
    var mAnimRLayout: RelativeLayout? = null
    /**
     * Silhouette cards and draggable cards. Their order is reshuffled during the shuffle, and
     * index i in either list is placed at slot i of the margin arrays.
     */
    private var mShadowObjectList: ArrayList<ImageView?>? = null
    private var mVisibleObjectList: ArrayList<ImageView?>? = null

    private var mShadowLeftMargin: FloatArray? = null
    private var mVisibleLeftMargin: FloatArray? = null

    /**
     * Id of the pointer that pressed the card. Moves from any other pointer are ignored.
     */
    private var mActivePointer = 0
    /**
     * Finger position inside the card at ACTION_DOWN. It stays fixed during the drag because
     * MotionEvent coordinates are relative to the card, which moves with the finger.
     */
    private var currentX = 0f
    private var currentY = 0f
    /**
     * Card position at ACTION_DOWN, where a missed or wrong drop sends the card back.
     */
    private var onDownX = 0f
    private var onDownY = 0f
    /**
     * Card pressed last, which onOrientationRotate puts back. currentTouchView is set on every
     * touch event, even while touches are blocked, and is the view setAfterActionUP animates.
     */
    private var mTouchedView: View? = null
    private var currentTouchView: View? = null
    /**
     * Height of the play area, 1/1.2 of the screen. The shadow row sits at 70% of it and the
     * visible row at 19%.
     */
    private var layoutHeight = 0
    /**
     * Screen size taken from DeviceConfig once in onCreate.
     */
    var width = 0
    private var height = 0
    /**
     * Stars for this level. The value stays 0 until MatchEndListener scores the last match with
     * mStarLogic, or until storeDataToDataBase falls back to StarFailureLogic.
     */
    var mNoOfStars = 0
    /**
     * Wrong drops in this level. Each drop onto a shadow with a different tag adds one.
     */
    var mMatchFailedCount = 0
    /**
     * Matches finished, counted when MatchEndListener runs.
     */
    var mCorrectCount = 0
    /**
     * Card size in pixels. Initialize always makes it square.
     */
    var mImageWidth = 0
    var mImageHeight = 0
    /**
     * Left edge of slot 0, and slot j starts 1.4 card widths further right. Initialize centres a
     * row of multFactor cards with 0.4-width gaps. Example: with 300 px cards on a 1920 px screen
     * and 4 slots, (1920 − 1680) / 2 + 60 = 180, so slots start at 180, 600, 1020 and 1440.
     */
    private var mLeftMargin = 0
    /**
     * Set on the first move of a drag. It is cleared when the card is released, when the device
     * rotates and when the game resumes.
     */
    private var isDragging = false
    /**
     * Holds -1 until the first sensor reading inside a band, then 1 or 0 for the two angle bands
     * in checkRotation. resetGame sets it back to -1.
     */
    private var orientation = 0
    @JvmField
    var mBackEnable = true


    /**
     * Runs the delayed steps of the shuffle, the listener hookup, the match overlay chain and the
     * completion. onPause and onDestroyView remove all its callbacks, but the 500 ms overlay start
     * in onTouch uses its own Handler and is not affected.
     */
    private var handler: Handler? = null
    /**
     * True until the first Next. While it is true and demo images exist, the first level and its
     * retries use the demo images.
     */
    private var firstTime = true
    /**
     * Rounds of shuffleTheCardsAnimation done, from 0 to 3. shuffleTime is the delay before the
     * next round: 1000 ms for the first round and 700 ms after that.
     */
    private var shuffleCount = 0
    private var shuffleTime = 1000L
    /**
     * Matches whose typewriter caption has finished, raised by one per updateAnimCount call.
     * Completion needs it to equal mTotalItems.
     */
    private var mAnimatedCount = 0


    /**
     * Image names plus the image and audio folder paths for this game, taken from the intent's
     * game object.
     */
    var gameItems: LGameItems? = null
    private var gameObj: LActGameObj? = null
    /**
     * Level order of images: demo images first, then the remaining names shuffled. Level n uses
     * the entries from n × mTotalItems up to, but not including, (n + 1) × mTotalItems.
     */
    private var mMatchImageName: ArrayList<String>? = null
    private var mDemoImages: ArrayList<String>? = null
    /**
     * Images of the current level, one per card. The cards' tags are these names.
     */
    private var mImage: ArrayList<String>? = null
    /**
     * Four click sounds, chosen by the pressed card's index in mVisibleObjectList.
     */
    private var mTouchSoundList: ArrayList<Int>? = null
    /**
     * Cards per level, taken from the matching game object.
     */
    private var mTotalItems = 0
    private var mLevelNo = 0
    /**
     * Whole levels that fit in mMatchImageName. Leftover names beyond a multiple of mTotalItems
     * are never played.
     */
    private var mNoOfLevels = 0
    /**
     * Id returned when the level screenshot is stored. storeDataToDataBase writes only while it is
     * non-zero, and then sets it back to 0.
     */
    private var mId: Long? = 0

    /**
     * Analytics category prefix such as Matching Easy Game. mFbLevel is the level number sent with
     * each event.
     */
    private var mFbCategory: String? = null
    private var mFbLevel = 0


    /**
     * Overlay panels created for each match. The next and retry callbacks hide them.
     */
    var topImage: ImageView? = null
    var bottomImage: ImageView? = null
    /**
     * Set by onPause and cleared by onGameResume and the result callbacks. showAlertDialog skips
     * finishing the level while it is set.
     */
    private var isPaused = false
    var centerAnimImg: ImageView? = null
    var centerAnimTxt: CustomTextView? = null
    /**
     * False from a correct drop until MatchEndListener runs, so no card can be dragged while the
     * overlay plays.
     */
    var isTouchable = true
    /**
     * True from the start of the shuffle until the touch listeners are attached. While it is set,
     * onGameResume finishes the shuffle at once.
     */
    private var isAnimPlaying = false

    /**
     * Builds the root layout and the level order before any view exists, because onCreateView only
     * returns mFullRLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFullRLayout = RelativeLayout(activity)
        Logger.debug("GameTitle", gameObj?.title.toString() )
        // -1 matches neither band in checkRotation, so the first reading inside a band calls
        // onOrientationRotate.
        orientation = -1
        handler = Handler()
        getTotalImages()
        getScreenSize()
    }

    private fun getScreenSize() {
        width = DeviceConfig.Width
        height = DeviceConfig.Height
    }

    /**
     * Reads learn_activity_obj, ImageList and UsedList from the activity intent and builds
     * mMatchImageName. Example: 12 names, 4 demo images, 4 different used names and mTotalItems 4.
     * The list becomes the 4 demo names followed by the other 4 names shuffled, so mNoOfLevels is
     * 2 and mFbLevel starts at 1.
     */
    private fun getTotalImages() {
        mMatchImageName = ArrayList<String>()
        mDemoImages = ArrayList<String>()
        mImage = ArrayList<String>()

        mTouchSoundList = ArrayList<Int>()
        getTouchSound()

        gameObj =
            requireActivity().intent.getSerializableExtra("learn_activity_obj") as LActGameObj
        gameItems = gameObj!!.mItemsDetails
        mTotalItems = (gameObj!!.gameType as LMatchingGameObj).component1()
        mLevelNo = 0
        val getImagesList =
            requireActivity().intent.getStringArrayListExtra("ImageList")

        if (getImagesList != null) {
            mDemoImages!!.addAll(getImagesList)
        }

        // Capitalises only the first letter of gameMode, so easy becomes Easy and the category
        // reads Matching Easy Game.
        val modeInitial = gameObj!!.gameMode.substring(0, 1).uppercase(Locale.ROOT)
        val modeRest = gameObj!!.gameMode.substring(1).lowercase(Locale.ROOT)
        mFbCategory = "Matching $modeInitial$modeRest Game"

        mMatchImageName!!.addAll(mDemoImages!!)
        val imageNameList = ArrayList<String>(gameItems!!.mImageName!!)
        val getStringArrayList =
            requireActivity().intent.getStringArrayListExtra("UsedList")

        // demo images are already at the start of the list
        if (mDemoImages != null && mDemoImages!!.isNotEmpty()) {
            imageNameList.removeAll(mDemoImages!!)
        }

        //removing already used images across all levels
        if (getStringArrayList != null && getStringArrayList.isNotEmpty()) {
            imageNameList.removeAll(getStringArrayList)
        }

        // Integer division counts the earlier levels already played. For example, 8 used names
        // with 4 items give 2, which Initialize then raises to 3.
        mFbLevel = (getStringArrayList?.size ?: 0) / mTotalItems
        Collections.shuffle(imageNameList) // to get random images
        mMatchImageName!!.addAll(imageNameList) // added shuffled images to fetch new random images

        // gets the max no for levels
        mNoOfLevels = mMatchImageName!!.size / mTotalItems
    }
    private fun getTouchSound() {
        mTouchSoundList!!.add(R.raw.click1)
        mTouchSoundList!!.add(R.raw.click2)
        mTouchSoundList!!.add(R.raw.click3)
        mTouchSoundList!!.add(R.raw.click4)
    }

    /**
     * Builds one level from mLevelNo: it fills mImage, sizes the cards, creates both rows, starts
     * the three-round shuffle and attaches touch listeners after 4000 ms. When incrementLevel is
     * true and isInitialSetup is false (the retry path), mFbLevel is kept and Replay is reported.
     * The first call and the Next path raise mFbLevel and report Initiated.
     */
    private fun Initialize(incrementLevel: Boolean, isInitialSetup: Boolean) {
        try {
            if (!incrementLevel || isInitialSetup) mFbLevel++
            trackAnalytics(if (incrementLevel && !isInitialSetup) "Replay" else "Initiated")

            //initialising the values
            if (mFullRLayout != null) {
                // Children exist on retry or next, unless showAlertDialog already emptied the
                // root. The old overlay reference and the image list are dropped before
                // rebuilding.
                if (mFullRLayout!!.childCount > 0) {
                    mAnimRLayout = null
                    mFullRLayout!!.removeAllViews()
                    mImage!!.clear()
                }
            }
            // Start index of this level in mMatchImageName. With mTotalItems 4 and mLevelNo 1, the
            // loop below takes indexes 4 to 7.
            var count = mLevelNo * mTotalItems

            // show game play for first time
            if (mDemoImages != null && mDemoImages!!.isNotEmpty()) {
                if (incrementLevel && firstTime) {
                    mImage!!.addAll(mDemoImages!!)
                    // Demo images fill the first slots, so the loop only tops the level up to
                    // mTotalItems. With mTotalItems or more demo images, it adds nothing.
                    count = mDemoImages!!.size
                }
            }
            // fill the current level with images that are not on the board yet
            while (count >= mLevelNo * mTotalItems &&
                count < (mLevelNo + 1) * mTotalItems
            ) {
                // A name already in mImage is not added twice, and count advances only when a name
                // is added.
                if (!mImage!!.contains(mMatchImageName!![count])) {
                    mImage!!.add(mMatchImageName!![count])
                    count++
                }
            }
            // One slot per item. Each rearrange pass writes one entry per item, indexed 0 until
            // mTotalItems.
            mShadowLeftMargin = FloatArray(mTotalItems)
            mVisibleLeftMargin = FloatArray(mTotalItems)
            // The play area is 1/1.2 of the screen in each direction.
            val layoutWidth = (width / 1.2f).toInt()
            layoutHeight = (height / 1.2f).toInt()
            currentTouchView = View(activity)

            //calculation for games with more than 4 items
            val multFactor = if (mTotalItems > 4) 2 else 4
            // Narrower play areas size the cards from the width, and wider ones from the height.
            // Example: a 1920 × 1080 screen gives a 1600 × 900 area with a ratio of about 1.78, so
            // cards are 900 / 3 = 300 px. A 1200 × 1000 screen with 4 items gives 1000 / 5.5 = 181
            // px.
            if (layoutWidth / layoutHeight.toFloat() < 1.5f) {
                mImageWidth = (layoutWidth / (multFactor + 1.5f)).toInt()
                mImageHeight = mImageWidth
            } else {
                mImageWidth = layoutHeight / 3
                mImageHeight = mImageWidth
            }

            //initialising the layouts
            mLeftMargin = ((width - multFactor * mImageWidth * 1.4f) /
                    2 + mImageWidth * 0.4f / 2).toInt()
            // removeAllViews above detached mRLayout, so it can be added again.
            mFullRLayout!!.addView(mRLayout)

            LayoutHelper.setRelativeLayoutParams(
                mRLayout, layoutWidth,
                layoutHeight, (width - layoutWidth) / 2, (height -
                        layoutHeight) / 2
            )
            // Fresh lists for each level, which createViews fills and shuffles.
            mShadowObjectList = ArrayList<ImageView?>()
            mVisibleObjectList = ArrayList<ImageView?>()
            mViewsRLayout = RelativeLayout(activity)
            mFullRLayout!!.addView(mViewsRLayout)
            // With splitting off, a second finger is sent to the card the first finger touched,
            // and onTouch ignores it unless it is the active pointer.
            mViewsRLayout!!.isMotionEventSplittingEnabled = false
            LayoutHelper.setRelativeLayoutParams(mViewsRLayout, -1, -1)
            //placing views in starting position without animation;
            shadowViewsCreation() //create shadow views
            // Visible cards are added after the shadows, so the draggable cards draw on top of the
            // silhouettes.
            visibleViewsCreation() //create visible views to drop on the shadow views
            shuffleTheCardsAnimation() //animation for shuffling cards
            // 4000 ms leaves room for the shuffle: the rounds start at 1000, 1700 and 2400 ms, and
            // the last one runs 1200 ms, ending near 3600 ms.
            mSetOnclickListenerAndStart(4000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun animateDiagonalPan(view: View) {}

    /**
     * Sets the visible card's left edge and layout params to slot i right away, while the x
     * animation from shuffleAnimateCards runs, so a later layout pass keeps the card in that slot.
     */
    private fun arrangeAfterAnimation(i: Int) {
        mVisibleObjectList!![i]!!.left = mVisibleLeftMargin!![i].toInt()
        LayoutHelper.setRelativeLayoutParams(
            mVisibleObjectList!![i],
            0, 0, mVisibleLeftMargin!![i].toInt()
        )
    }

    /**
     * Listens to the device angle and calls onOrientationRotate when the angle enters the 85–95 or
     * 265–275 degree band from a different state. Angles outside both bands leave the state
     * unchanged. The listener is enabled only if the sensor can report orientation, and
     * onDestroyView disables it.
     */
    private fun checkRotation() {
        val orientationEventListener: OrientationEventListener =
            object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(i: Int) {
                    if (i in 85..95) {
                        if (this@MatchingGameFragment2.orientation != 1) {
                            onOrientationRotate()
                        }
                        this@MatchingGameFragment2.orientation = 1

                    } else if (265 <= i && i < 276) {
                        if (this@MatchingGameFragment2.orientation != 0) {
                            onOrientationRotate()
                        }
                        this@MatchingGameFragment2.orientation = 0
                    }
                }
            }
        myOrientationEventListener = orientationEventListener
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable()
        }
    }

    /**
     * Makes one invisible ImageView for each image of the level, tagged with the image name.
     * onTouch and swapVisibleView compare these tags. The list is shuffled after each add, so the
     * returned order is random, and rearrangeAllViewPositions later shows the cards in that order.
     */
    private fun createViews(
        viewList: ArrayList<ImageView?>?,
        isShadow: Boolean
    ): ArrayList<ImageView?>? {
        for (i in 0 until mTotalItems) {
            val imageView = ImageView(activity)
            imageView.isClickable = false
            imageView.setImageDrawable(
                AssetImageLoader.getDrawableFromFolder(mImage!![i], gameItems!!.mImagePath!!)
            )


            if (isShadow) {
                // SRC_ATOP paints the colour only where the picture has pixels, leaving a
                // silhouette. onTouch clears this filter on a match to reveal the picture.
                imageView.setColorFilter(
                    Color.parseColor("#500e85"), PorterDuff.Mode.SRC_ATOP
                )
            }
            imageView.tag = mImage!![i]
            imageView.visibility = View.INVISIBLE
            viewList!!.add(imageView)
            Collections.shuffle(viewList)
            mViewsRLayout?.addView(imageView)
        }
        return viewList
    }

    /**
     * Gives the root and mRLayout the full screen size and shows the game header. It runs before
     * Initialize, which needs mRLayout to exist.
     */
    private fun initializeLayout() {
        val relativeParams = FrameLayout.LayoutParams(width, height)
        mRLayout = RelativeLayout(activity)
        mFullRLayout!!.layoutParams = relativeParams
        mRLayout!!.layoutParams = relativeParams
        activity?.findViewById<RelativeLayout?>(ViewIds.id_game_header)?.visibility =
            View.VISIBLE
    }

    /**
     * After time ms, captures the fragment container as a screenshot and keeps the returned id in
     * mId for storeDataToDataBase. It then attaches onTouch to every visible card and ends the
     * shuffle state. The back button is hidden around the capture call and shown again right
     * after. onGameResume passes 0 to do this at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun mSetOnclickListenerAndStart(time: Long) {
        handler!!.postDelayed(
            {
                (activity as MatchingGameActivity?)!!.findViewById<ImageView>(ViewIds.id_backbutton)?.visibility =
                    View.GONE
                mId = ProgressReportUtils.storeScreenshot(
                    ProgressReportUtils.takescreenshot(
                        requireActivity().findViewById(
                            R.id.rlFragmentContainer
                        )
                    ), 0L
                )
                (activity as MatchingGameActivity?)!!.findViewById<ImageView>(ViewIds.id_backbutton)?.visibility =
                    View.VISIBLE

                for (i in mVisibleObjectList!!.indices) {
                    mVisibleObjectList!![i]!!.setOnTouchListener(this)
                }
                isAnimPlaying = false

            },
            time
        )
    }


    /**
     * Stars from wrong drops: 0 to 3 give 3 stars, 4 or 5 give 2, and 6 or more give 1.
     */
    protected fun mStarLogic(wrongCount: Int): Int {
        return if (wrongCount > 3) {
            if (wrongCount > 5) 1 else 2
        } else {
            3
        }
    }

    /**
     * If a card is being dragged, stops the press animations, returns the pressed card to its
     * touch-down position and ends the drag. The back button is enabled in either case.
     */
    private fun onOrientationRotate() {
        try {
            if (isDragging) {
                for (x in mVisibleObjectList!!.indices) {
                    mVisibleObjectList!![x]!!.clearAnimation()
                    mVisibleObjectList!![x]!!.scaleX = 1f
                    mVisibleObjectList!![x]!!.scaleY = 1f
                }
                if (mTouchedView != null) {
                    LayoutHelper.initParams(
                        mTouchedView, 0, 0,
                        onDownX.toInt(), onDownY.toInt()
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
     * Plays the particle effect and sound on the matched shadow, and pulses it up to 1.2 × over
     * 500 ms, then back over 300 ms.
     */
    private fun particleEffectAnim(view: ImageView) {
        ParticleEffects.getInstance().particalFunction(view, activity)
        SoundManager.playSound(R.raw.tile_split_sound)
        view.animate().setDuration(500).scaleX(1.2f)
            .scaleY(1.2f).withEndAction {
                view.animate().scaleX(1f).scaleY(1f).setDuration(300)
            }.start()
    }

    /**
     * Places card j of the list at slot j, in one row with x as the row's vertical offset, makes
     * it visible and records the slot's left edge in the visible or shadow margin array. Both rows
     * use the same slot formula, so index j means the same column in both rows, which
     * swapVisibleView relies on.
     */
    private fun rearrangeAllViewPositions(
        list: ArrayList<ImageView?>?,
        isVisible: Boolean, x: Int
    ): ArrayList<ImageView?>? {
        for (j in 0 until mTotalItems) {
            val left = (mLeftMargin + mImageWidth * j * 1.4f).toInt()
            LayoutHelper.setRelativeLayoutParams(
                list!![j], mImageWidth,
                mImageHeight, left, x
            )
            list[j]!!.visibility = View.VISIBLE
            if (isVisible) {
                mVisibleLeftMargin!![j] = left.toFloat()
            } else {
                mShadowLeftMargin!![j] = left.toFloat()
            }
        }
        return list
    }

    /**
     * Clears level state before Initialize rebuilds the board. It shows the footer again, lifts
     * the window's FLAG_NOT_TOUCHABLE set after the last match, and zeroes the counts so the
     * completion checks start fresh.
     */
    private fun resetGame(incrementLevel: Boolean) {
        requireActivity().findViewById<View>(R.id.game_footer)?.visibility = View.VISIBLE
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        orientation = -1
        mMatchFailedCount = 0
        mCorrectCount = 0
        isDragging = false
        shuffleTime = 1000
        mAnimatedCount = 0
        shuffleCount = 0
        mBackEnable = true
        mImage!!.clear()
        mNoOfStars = 0
        Initialize(incrementLevel, false)

    }

    /**
     * Order matters here: initializeLayout creates the mRLayout that Initialize adds, and rotation
     * tracking starts only once the board exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeLayout()
        Initialize(true, true)
        checkRotation()
    }

    /**
     * Dropping the queued callbacks stops the shuffle, overlay and completion steps on handler
     * from touching views after they are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacksAndMessages(null)
        myOrientationEventListener?.disable()
    }

    /**
     * Returns the released card to its touch-down spot over 200 ms. When that ends, it attaches
     * onTouch to every visible card again, restoring the listener onTouch removed from this card.
     * The card's left, top and layout params are set to the same spot at once, so a later layout
     * pass agrees with the end of the animation.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setAfterActionUP() {
        mBackEnable = true
        currentTouchView!!.animate().x(onDownX).y(onDownY).setDuration(200)
            .setInterpolator(LinearInterpolator()).withEndAction {
                for (i in mVisibleObjectList!!.indices) {
                    mVisibleObjectList!![i]!!.setOnTouchListener(this)
                }

            }
        currentTouchView!!.left = onDownX.toInt()
        currentTouchView!!.top = onDownY.toInt()
        Logger.debug("CENTERRRR", "left:::::" + currentTouchView!!.left)
        Logger.debug("CENTERRRR", "Top:::" + currentTouchView!!.top)

        LayoutHelper.setRelativeLayoutParams(
            currentTouchView, 0, 0,
            onDownX.toInt(), onDownY.toInt()
        )
    }


    /**
     * Frees the finished player, which cannot be reused after release.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mediaPlayer.reset()
        mediaPlayer.release()
    }

    private var myOrientationEventListener: OrientationEventListener? = null
    /**
     * Returns the layout built in onCreate instead of inflating one, so the same root is kept
     * across levels.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return mFullRLayout
    }

    /**
     * Writes one progress row per stored screenshot. It returns while mId is 0 and sets mId to 0
     * after writing, so a second call for the same level writes nothing. With timer true and no
     * stars yet, the stars come from StarFailureLogic using the correct and failed counts.
     */
    fun storeDataToDataBase(timer: Boolean) {
        Logger.debug("GameTitle", gameObj?.title.toString() )
        if (mId != null && mId == 0L) return
        if (timer && mNoOfStars == 0) {
            mNoOfStars = StarFailureLogic.starFailureLogicEasy(
                mCorrectCount, mMatchFailedCount
            )
        }
        ProgressReportUtils.addToDataBase(
            MyActivity(
                mId!!, gameObj!!.levelId,
                gameObj!!.parentId, "Matching Game Easy", mId.toString(),
                mNoOfStars, mId!!
            )
        )
        mId = 0L
    }

    /**
     * Reports Partially Completed, which trackAnalytics also sends to the progress report.
     */
    fun clickBackPressed() {
        trackAnalytics("Partially Completed")
    }

    /**
     * Moves to the next level and clears firstTime, so the demo images are not used again. After
     * the last level, mMatchImageName is refilled with the full unshuffled image list, demo and
     * used names included, and play restarts at level 0. With 8 names and 4 items, levels 0 and 1
     * are played, and Next after level 1 wraps to 0.
     */
    override fun OnNextButtonClick() {
        isPaused = false
        firstTime = false
        centerAnimImg?.visibility = View.GONE
        centerAnimImg?.setImageDrawable(null)
        centerAnimTxt?.visibility = View.GONE
        topImage?.visibility = View.GONE
        bottomImage?.visibility = View.GONE

        //after the last level start again from the first one
        mLevelNo++
        if (mLevelNo >= mNoOfLevels) {
            mLevelNo = 0
            mMatchImageName!!.clear()
            mMatchImageName!!.addAll(gameItems!!.mImageName!!)
            mNoOfLevels = mMatchImageName!!.size / mTotalItems
        }
        resetGame(false) // reset game for further play
    }

    /**
     * Replays the same mLevelNo. resetGame(true) keeps mFbLevel and reports Replay.
     */
    override fun OnRetryButtonClick() {
        isPaused = false
        centerAnimImg?.visibility = View.GONE
        centerAnimImg?.setImageDrawable(null)
        centerAnimTxt?.visibility = View.GONE
        topImage?.visibility = View.GONE
        bottomImage?.visibility = View.GONE
        resetGame(true)
    }

    /**
     * Drives the drag for one card. Down records positions and plays a click, move follows the
     * active pointer, and up tests the card against each shadow. A match removes the card from
     * mViewsRLayout and starts the overlay after 500 ms. A miss or wrong drop falls through to the
     * end, where the listener is removed and setAfterActionUP returns the card.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.actionMasked
        // Set before the isTouchable check, so setAfterActionUP always works on the last card
        // touched.
        currentTouchView = v
        if (!isTouchable) return false

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mBackEnable = false
                val pointerIndex = event.actionIndex
                val dx = event.getX(pointerIndex)
                val dy = event.getY(pointerIndex)
                mTouchedView = v
                currentX = dx
                currentY = dy
                onDownX = v.x
                onDownY = v.y
                for (i in mVisibleObjectList!!.indices) {
                    // Plays the click sound at this card's index in the current list order.
                    if (mVisibleObjectList!![i]!!.tag.toString() == mTouchedView!!.tag.toString()) {
                        SoundManager.playSound(mTouchSoundList!![i])
                    }
                }
                // Pointer id at index 0, the only pointer on a down event.
                mActivePointer = event.getPointerId(0)
                v.startAnimation(
                    AnimationUtils.loadAnimation(
                        activity,
                        R.anim.particlebuttonscale
                    )
                )

                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = event.actionIndex
                if (event.getPointerId(pointerIndex) == mActivePointer) {
                    val dx = event.getX(pointerIndex)
                    val dy = event.getY(pointerIndex)
                    // The offset from the grab point. getX is relative to the card, so a card
                    // grabbed at x 30 with the finger now at 50 moves 20 px right, which puts the
                    // grab point back under the finger.
                    val moveX = dx - currentX
                    val moveY = dy - currentY
                    isDragging = true
                    LayoutHelper.setRelativeLayoutParams(
                        v, 0, 0,
                        (v.x + moveX).toInt(), (v.y + moveY).toInt()
                    )
                }

                return true
            }

            MotionEvent.ACTION_UP -> {
                mBackEnable = true
                v.clearAnimation()
                v.scaleX = 1f
                v.scaleY = 1f
                // Only the first shadow the card overlaps counts. A wrong tag there adds a failure
                // and stops the loop.
                for (image in mShadowObjectList!!) {
                    val targetRect = Rect()
                    image!!.getHitRect(targetRect)
                    val movingRect = Rect()
                    v.getHitRect(movingRect)
                    if (Rect.intersects(targetRect, movingRect)) {
                        // Tags are the image names, so equal tags mean the card belongs to this
                        // silhouette.
                        if (v.tag == image.tag) {
                            isTouchable = false
                            image.clearColorFilter()
                            // Removing the card from mViewsRLayout is what the completion checks
                            // count.
                            mViewsRLayout!!.removeView(v)

                            v.setOnTouchListener(null)
                            image.setOnTouchListener(null)
                            val name = image.tag.toString()
                            particleEffectAnim(image)
                            // A separate Handler, so onPause clearing the shared handler does not
                            // cancel this step.
                            val handler = Handler()
                            handler.postDelayed({
                                if (activity == null) return@postDelayed
                                // Builds the overlay. The header fades out over 300 ms, the top
                                // and bottom panels slide in, and the item image is laid out large
                                // in the centre.
                                mAnimRLayout = RelativeLayout(context)
                                LayoutHelper.setRelativeLayoutParams(mAnimRLayout, -1, -1)
                                val staticHeaderObj = ObjectAnimator.ofFloat(
                                    activity?.findViewById<RelativeLayout?>(ViewIds.id_game_header),
                                    "alpha", 1f, 0f
                                )
                                staticHeaderObj.setDuration(300.toLong())
                                staticHeaderObj.start()

                                topImage = ImageView(context)
                                topImage!!.setImageResource(R.drawable.particle_bg_with_border)

                                bottomImage = ImageView(context)
                                bottomImage!!.setBackgroundResource(R.drawable.matching_bottom_bg)

                                centerAnimTxt = CustomTextView(context)
                                val textSize = DeviceConfig.Height * 0.07f
                                centerAnimTxt!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                                centerAnimTxt!!.setTextColor(Color.WHITE)

                                centerAnimTxt!!.setTypeface(null, Typeface.BOLD)
                                centerAnimTxt!!.setShadow(R.drawable.chalk_board_white)

                                centerAnimImg = ImageView(context)
                                centerAnimImg!!.visibility = View.INVISIBLE

                                // centerAnimImg is added before bottomImage, so it draws beneath
                                // that panel until CardFlipListener calls bringToFront.
                                mAnimRLayout!!.addView(topImage)

                                mAnimRLayout!!.addView(centerAnimImg)
                                mAnimRLayout!!.addView(bottomImage)
                                mAnimRLayout!!.addView(centerAnimTxt)


                                mFullRLayout?.addView(mAnimRLayout)

                                val drawable =
                                    AssetImageLoader.getDrawableFromFolder(
                                        image.tag.toString(),
                                        gameItems!!.mImagePath!!
                                    )
                                centerAnimImg?.setImageDrawable(drawable)

                                LayoutHelper.setRelativeLayoutParams(
                                    topImage, -1, -1
                                )
                                // The bottom panel spans the screen width and 0.9 × 0.65 of the
                                // screen height.
                                LayoutHelper.setRelativeLayoutParams(
                                    bottomImage, width, (height * 0.9 * 0.65).toInt()
                                )

                                var mTxetTop = 0
                                val mImgTop: Int

                                // Wide pictures start at 20% of the screen height on tablets and
                                // at 0.31 × 0.47 (about 14.6%) on other devices. They are shifted
                                // down by half the gap between the card height and the picture's
                                // height when scaled to card width. Example: a 400 × 200 picture
                                // with 300 px cards scales to 150 px high, a gap of 150, so the
                                // shift is 75.
                                if (drawable!!.intrinsicWidth > drawable.intrinsicHeight) {
                                    //ITEM IMAGE HEIGHT
                                    Logger.debug("CenterImage", "imageName IF::::" + image.tag)
                                    val mImgAbsHeight =
                                        ((mImageWidth / drawable.intrinsicWidth.toFloat()) * drawable.intrinsicHeight).toInt()
                                    val mImageEndDiffHeight = mImageHeight - mImgAbsHeight
                                    // Holds half of the height gap.
                                    val diffTwoThirdImgHeight =
                                        mImageEndDiffHeight / 2
                                    //CHECK IF THE DEVICE IS TABLET DECIDE THE divide factor for top margin
                                    mImgTop = if(DisplayHelper.isTablet()) ((height * 0.4 ) * 0.5).toInt() + diffTwoThirdImgHeight
                                            else ((height * 0.31 ) * 0.47).toInt() + diffTwoThirdImgHeight

                                    // The caption sits 0.36 of the screen height below the image
                                    // top, then that sum is scaled by 1.15 here and by 1.2 in the
                                    // other branch.
                                    mTxetTop =
                                        mImgTop + (height * 0.6 * 0.6).toInt()

                                    mTxetTop = ((mTxetTop * 1.15f).toInt())
                                    Logger.debug("CenterImage", "imageName mTxetTop:::fun::::$mTxetTop\"")
                                    LayoutHelper.setRelativeLayoutParams(
                                        centerAnimImg,
                                        (width * 0.5 * 0.5).toInt(),
                                        (height * 0.6 * 0.6).toInt(), 0, mImgTop,
                                        0, 0, RelativeLayout.CENTER_HORIZONTAL
                                    )
                                    LayoutHelper.setRelativeLayoutParams(
                                        centerAnimTxt, 0, (1.5 * textSize).toInt(), 0, mTxetTop,
                                        0, 0, RelativeLayout.CENTER_HORIZONTAL
                                    )
                                    LayoutHelper.padding(
                                        centerAnimTxt, 0, (textSize * 0.075).toInt(), 0, 0
                                    )
                                } else {
                                    // Tall or square pictures start at 20% of the screen height.
                                    // On a 1080 px screen the image top is 216 and the caption top
                                    // is (216 + 388) × 1.2 = 724.
                                    Logger.debug(
                                        "CenterImage",
                                        "imageName ELSE:::::::" + image.tag + "\""
                                    )
                                    //ITEM IMAGE HEIGHT
                                    mImgTop =
                                        (height * 0.4 * 0.5).toInt()

                                    //CAPTION TOP MARGIN START
                                    mTxetTop =
                                        mImgTop + (height * 0.6 * 0.6).toInt()

                                    mTxetTop = ((mTxetTop * 1.2f).toInt())
                                    Logger.debug("CenterImage", "imageName mTxetTop:::fun::::$mTxetTop\"")
                                    //ITEM IMAGE SIZE
                                    LayoutHelper.setRelativeLayoutParams(
                                        centerAnimImg,
                                        (width * 0.5 * 0.5).toInt(),
                                        (height * 0.6 * 0.6).toInt(), 0, mImgTop,
                                        0, 0, RelativeLayout.CENTER_HORIZONTAL
                                    )
                                    LayoutHelper.setRelativeLayoutParams(
                                        centerAnimTxt, 0, (1.5 * textSize).toInt(), 0, mTxetTop,
                                        0, 0, RelativeLayout.CENTER_HORIZONTAL
                                    )

                                    LayoutHelper.padding(
                                        centerAnimTxt, 0, (textSize * 0.075).toInt(), 0, 0
                                    )

                                    //CAPTION TOP MARGIN END
                                }

                                LayoutHelper.addRule(topImage, RelativeLayout.ALIGN_PARENT_TOP)
                                topImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
                                bottomImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
                                LayoutHelper.addRule(
                                    centerAnimTxt,
                                    RelativeLayout.CENTER_HORIZONTAL
                                )
                                LayoutHelper.addRule(
                                    bottomImage,
                                    RelativeLayout.ALIGN_PARENT_BOTTOM
                                )
                                LayoutHelper.addRule(
                                    centerAnimImg,
                                    RelativeLayout.CENTER_HORIZONTAL
                                )

                                // (width − 2 × card width) / 2, which is 660 for a 1920 px screen
                                // and 300 px cards. CardFlipListener starts the centre image width
                                // minus this value below its place.
                                val imageLeft = (width - mImageWidth * 2) / 2

                                // The shadow's hit rect from the drop. At the end, the centre
                                // image flies back to this top-left corner.
                                val top = targetRect.top
                                val left = targetRect.left
                                topImage?.visibility = View.VISIBLE
                                bottomImage?.visibility = View.VISIBLE
                                val set = AnimatorSet()
                                // The top panel slides down from half a screen width above, and
                                // the bottom panel slides up from a full width below, both over
                                // 500 ms.
                                val slideObjTop =
                                    ObjectAnimator.ofFloat(
                                        topImage,
                                        "translationY",
                                        -(width / 2).toFloat(),
                                        0f
                                    )
                                slideObjTop.setDuration(500.toLong())

                                val slideObjBottom =
                                    ObjectAnimator.ofFloat(
                                        bottomImage,
                                        "translationY",
                                        width.toFloat(),
                                        0f
                                    )
                                slideObjBottom.setDuration(500.toLong())
                                set.playTogether(
                                    slideObjTop, slideObjBottom
                                )

                                set.start()

                                // The listener is added right after start on the same thread,
                                // before the set can end, so CardFlipListener still gets the end
                                // callback.
                                set.addListener(
                                    CardFlipListener(
                                        this@MatchingGameFragment2,
                                        imageLeft,
                                        image,
                                        name,
                                        left,
                                        top
                                    )
                                )
                            }, 500)

                            // Returns before the listener removal and setAfterActionUP below,
                            // because the card has left the layout.
                            return true
                        }
                        // The card overlapped the shadow of another item.
                        mMatchFailedCount += 1
                        SoundManager.playSound(R.raw.wheel_of_fortune_wrong)
                        break
                    }
                }
            }

            // Releasing the active pointer returns the card like a normal release. Other pointers
            // are ignored.
            MotionEvent.ACTION_POINTER_UP -> {
                val mPointerId = event.getPointerId(event.actionIndex)
                if (mPointerId != mActivePointer) return true
                v.clearAnimation()
                v.scaleX = 1f
                v.scaleY = 1f
            }

            else -> return true
        }
        // Reached on a miss, a wrong drop or an active pointer-up. Removing this listener until
        // setAfterActionUP's animation ends keeps the returning card from being grabbed midway.
        v.setOnTouchListener(null)
        setAfterActionUP()
        return true
    }


    /**
     * Sends an event with the category mFbCategory plus action, for example Matching Easy
     * GameInitiated, or Matching Easy Game Completed because of the leading space. Only Initiated,
     * Partially Completed and the space-led Completed update the progress report, so the string
     * passed by showLevelCompleteDialog must match exactly. Replay is only tracked.
     */
    private fun trackAnalytics(action: String) {
        AnalyticsTracker.getInstance()
            .setEventName("Learning_Activities")
            .setId(gameObj!!.levelId).setCategory("$mFbCategory$action")
            .setVariant(gameObj!!.parentId).setItemName("Matching Game").setLevel(mFbLevel)
            .startTracking()
        when(action) {
            "Initiated", "Partially Completed", " Completed" -> {
                ProgressReportScheduler.updateProgressReport(
                    requireContext(), gameObj!!.parentId, gameObj!!.levelId,
                    gameObj!!.uniqueId, action
                )
            }
        }
    }

    /**
     * Finishes the activity with RESULT_OK.
     */
    override fun OnExitClicked() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    /**
     * Does nothing unless onPause set isPaused. Otherwise it puts a held card back and shows the
     * completion screen if every card was matched and captioned. If the shuffle was cut short, it
     * moves every card to its final slot with no visible transition, after swapVisibleView keeps
     * each card off its own shadow, and attaches the listeners at once.
     */
    fun onGameResume() {
        if (!isPaused) return
        isPaused = false
        if (isDragging) {
            for (x in mVisibleObjectList!!.indices) {
                mVisibleObjectList!![x]!!.clearAnimation()
                mVisibleObjectList!![x]!!.scaleX = 1f
                mVisibleObjectList!![x]!!.scaleY = 1f
            }
            setAfterActionUP()
            isDragging = false
        }
        mBackEnable = true
        // onPause removed any pending showAlertDialog callback, or it was skipped while paused. So
        // if every card was matched and counted, the completion dialog is queued again here.
        if (mViewsRLayout!!.childCount == mTotalItems && mAnimatedCount == mTotalItems) showAlertDialog()
        // Still true when onPause cleared the queued shuffle rounds or the listener hookup before
        // they ran.
        if (isAnimPlaying) {
            for (i in mShadowObjectList!!.indices) {
                swapVisibleView()
                shuffleAnimateCards(i, 0, LinearInterpolator())
            }
            mSetOnclickListenerAndStart(0)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // While a match overlay is showing, its queued steps are left to run. Otherwise this
            // drops queued shuffle steps, the listener hookup and any caption step posted on this
            // handler. onGameResume rebuilds the board state that those callbacks would have
            // produced.
            if (mAnimRLayout?.parent != null) {
                isPaused = true
                return
            }
            handler!!.removeCallbacksAndMessages(null)
            // With mTotalItems 4, the child count is 8 minus the matched cards, so this sets
            // mAnimatedCount to the number of cards removed. Captions cut off by the cleared
            // handler are counted as done.
            if (mTotalItems - (mViewsRLayout!!.childCount - 4) != mAnimatedCount) {
                mAnimatedCount = mTotalItems - (mViewsRLayout!!.childCount - 4)
            }
            isPaused = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Animates the shadow and visible card now at index i to slot i. Reordering the lists and then
     * calling this for each index moves every card to its new slot, and a duration of 0 moves them
     * with no visible transition.
     */
    private fun shuffleAnimateCards(
        i: Int, duration: Int,
        baseInterpolator: TimeInterpolator
    ) {
        mShadowObjectList!![i]!!.animate().x(mShadowLeftMargin!![i])
            .setDuration(duration.toLong())
            .setInterpolator(baseInterpolator)
            .start()
        mVisibleObjectList!![i]!!.animate().x(
            mVisibleLeftMargin!![i]
        ).setDuration(duration.toLong()).setInterpolator(baseInterpolator).start()
        arrangeAfterAnimation(i)
    }

    /**
     * Runs three rounds, each posted on handler and scheduling the next. Rounds 0 and 1 shuffle
     * both rows and slide for 500 ms with deceleration. Round 2 also calls swapVisibleView and
     * slides for 1200 ms with overshoot. The first round waits 1000 ms and later ones 700 ms, and
     * the deal sound plays only in round 0. The call after round 2 finds shuffleCount at 3 and
     * posts nothing.
     */
    private fun shuffleTheCardsAnimation() {
        isAnimPlaying = true
        if (shuffleCount < 3) {
            handler?.postDelayed({
                mShadowObjectList?.let { Collections.shuffle(it) }
                mVisibleObjectList?.let { Collections.shuffle(it) }
                if (shuffleCount == 0) SoundService.playSound(
                    activity, R.raw.deal_card
                )
                for (i in mShadowObjectList!!.indices) {
                    val interpolator: BaseInterpolator
                    val duration: Int
                    if (shuffleCount == 2) {
                        // Only the final round makes sure no card ends above its own shadow.
                        swapVisibleView()
                        duration = 1200
                        interpolator = OvershootInterpolator()
                    } else {
                        interpolator = DecelerateInterpolator()
                        duration = 500
                    }
                    shuffleAnimateCards(i, duration, interpolator)
                }
                shuffleCount += 1
                shuffleTime = 700
                shuffleTheCardsAnimation()
            }, shuffleTime)
        }
    }

    // reshuffles until no visible card sits at the same position as its own shadow
    private fun swapVisibleView() {
        // Index g is the same column in both rows, so an equal tag at g means a card sits directly
        // above its own silhouette. Any such hit reshuffles both lists and restarts the scan from
        // 0.
        var g = 0
        while (g < mVisibleObjectList!!.size) {
            if (mShadowObjectList!![g]!!.tag.toString() == mVisibleObjectList!![g]!!.tag.toString()) {
                mShadowObjectList?.let { Collections.shuffle(it) }
                mVisibleObjectList?.let { Collections.shuffle(it) }
                g = 0
            } else {
                g++
            }
        }
    }

    /**
     * Saves this level's images with a flag telling BackgroundGameStore whether this was the last
     * level (level index 1 of 2 gives true). It then stores progress once and opens the
     * congratulation screen with mNoOfStars.
     */
    private fun showLevelCompleteDialog() {
        trackAnalytics(" Completed")
        BackgroundGameStore.saveGameArray(
            gameObj!!.levelId, mImage!!,
            mLevelNo + 1 >= mNoOfLevels
        )
        requireActivity().setResult(Activity.RESULT_OK)
        storeDataToDataBase(false)
        NavigationManager.getInstance().setCongratulation(activity, mNoOfStars, true)
    }

    /**
     * After 500 ms, unless paused, clears the board and all layouts and shows the completion
     * screen. When paused, onGameResume repeats the completion check.
     */
    private fun showAlertDialog() {
        if (handler != null) {
            handler!!.postDelayed({
                if (!isPaused) {
                    mAnimatedCount = 0
                    mViewsRLayout?.removeAllViews()
                    mRLayout?.removeAllViews()

                    mFullRLayout?.removeAllViews()
                    showLevelCompleteDialog()
                }
            }, 500)
        }
    }

    /**
     * Called when a typewriter caption ends, or directly if building the caption fails. It raises
     * mAnimatedCount by one only while that differs from the number of removed cards, so a
     * repeated call at an equal count changes nothing. Example with 4 items: after the second
     * match 6 children remain, calculateCount is 2, and a count of 1 becomes 2. The level finishes
     * when 4 children remain and the count reaches 4.
     */
    fun updateAnimCount() {
        val calculateCount = mTotalItems - (mViewsRLayout!!.childCount - 4)
        if (calculateCount != mAnimatedCount) mAnimatedCount += 1
        if (mViewsRLayout!!.childCount == mTotalItems && mAnimatedCount == mTotalItems) showAlertDialog()
    }

    /**
     * The shadow row goes at 70% of the play-area height, and visibleViewsCreation puts the
     * draggable row at 19%.
     */
    private fun shadowViewsCreation() {
        mShadowObjectList = createViews(mShadowObjectList, true)
        mShadowObjectList = rearrangeAllViewPositions(
            mShadowObjectList, false, (layoutHeight * 0.7F).toInt()
        )
    }


    /**
     * Types the item name above the matched card, with underscores turned into spaces, at 80 ms
     * per character and a size of 13% of the card height, and pulses the card. The text is centred
     * on the card and raised 2.5 text heights above it. It is added to mFullRLayout, not
     * mViewsRLayout, so it does not change the child count. The listener given to
     * setRevealAnimationListener calls updateAnimCount.
     */
    fun setTranslateAnimation(
        imageName: String, imageView: ImageView
    ) {
        val t = Regex("_").replace(imageName, " ")
        val typewriter = TypewriterTextView(activity)
        typewriter.text = t
        typewriter.setTextColor(Color.WHITE)
        val textSize = imageView.height * 0.13f
        typewriter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        typewriter.setCharacterDelay(80)

        mFullRLayout!!.addView(typewriter)
        val rect = Rect()
        val paint = typewriter.getPaint()
        paint.getTextBounds(t, 0, t.length, rect)
        LayoutHelper.setRelativeLayoutParams(
            typewriter, 0, 0,
            (imageView.x + imageView.width / 2 - rect.width() / 2).toInt(),
            (imageView.y - rect.height() * 2.5f).toInt()
        )

        imageView.animate().scaleX(1.15f).scaleY(1.15f).setDuration(800)
            .withEndAction {
                imageView.animate().scaleX(1f).scaleY(1f).setDuration(500)
            }
        typewriter.animateRemoverText(t, false)
        typewriter.setRevealAnimationListener { updateAnimCount() }
    }

    private fun visibleViewsCreation() {
        mVisibleObjectList = createViews(mVisibleObjectList, false)
        mVisibleObjectList = rearrangeAllViewPositions(
            mVisibleObjectList, true, (layoutHeight * 0.19f).toInt()
        )
    }

    /**
     * First link of the match chain, attached to the panel slide-in. When it ends, the centre
     * image rises from below while scaling to 1.4 ×, and after 400 ms the matched shadow is hidden
     * and the image flips in front. ImageRevealListener follows. A cancel only makes the header
     * visible again.
     */
    class CardFlipListener(
        private val fragment: MatchingGameFragment2, private val leftM: Int,
        private val imageView: ImageView, private val imageName: String, private val leftM2: Int,
        private val topM2: Int
    ) : AnimatorListener {
        /**
         * Runs when the rise ends. It pauses the music, shows the caption and plays the item's
         * audio. After 2000 ms it shrinks the centre image to card size, flies it to the shadow's
         * corner over 500 ms, slides both panels out and fades the header back in.
         * MatchEndListener follows.
         */
        class ImageRevealListener(
            private val fragment: MatchingGameFragment2, private val imageView: ImageView,
            private val imageName: String, private val leftM2: Int,
            private val topM2: Int
        ) :
            AnimatorListener {
            /**
             * Runs when the panel slide-out ends. It resumes the music, reopens touches and counts
             * the match. After 500 ms the revealed shadow is shown and the overlay removed; after
             * 800 ms the typewriter caption starts.
             */
            class MatchEndListener(
                private val fragment: MatchingGameFragment2, private val imageView: ImageView,
                private val imageName: String
            ) :
                AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    MusicPlayerManager.getInstance().resumeMusic(fragment.context)
                    fragment.centerAnimImg?.clearAnimation()
                    fragment.centerAnimImg?.visibility = View.VISIBLE

                    fragment.handler!!.postDelayed({
                        if (fragment.activity == null) return@postDelayed
                        imageView.visibility = View.VISIBLE
                        // Detaching mAnimRLayout clears its parent, which onPause reads.
                        fragment.mAnimRLayout?.removeAllViews()
                        fragment.centerAnimImg?.setImageDrawable(null)
                        fragment.mFullRLayout?.removeView(fragment.mAnimRLayout)

                    }, 500)
                    fragment.isTouchable = true
                    fragment.mCorrectCount++
                    if (fragment.mViewsRLayout!!.childCount == fragment.mTotalItems) {
                        // All visible cards are gone: the back button is disabled, the window
                        // stops taking touches until resetGame clears the flag, and the stars are
                        // scored from the failure count.
                        fragment.mBackEnable = false
                        fragment.requireActivity()
                            .window.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            )
                        fragment.mNoOfStars =
                            fragment.mStarLogic(fragment.mMatchFailedCount)
                    }

                    fragment.handler!!.postDelayed({
                        if (fragment.activity == null) return@postDelayed
                        // If the caption cannot be built, updateAnimCount is still called so the
                        // level can finish.
                        try {
                            fragment.setTranslateAnimation(
                                imageName, imageView
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            fragment.updateAnimCount()
                        }
                    }, 800)

                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }

            override fun onAnimationStart(animation: Animator) {}

            @SuppressLint("ClickableViewAccessibility")
            override fun onAnimationEnd(animation: Animator) {
                // Background music stays paused while the item's audio plays, and MatchEndListener
                // resumes it.
                MusicPlayerManager.getInstance().pauseMusic()
                imageView.clearAnimation()
                if (fragment.centerAnimTxt != null) {
                    val t = Regex("_")
                        .replace(imageView.tag.toString(), " ")
                    fragment.centerAnimTxt!!.text = t
                }
                fragment.centerAnimTxt?.visibility = View.VISIBLE
                SoundManager.playSound(
                    AssetImageLoader.getAudioFile(
                        imageName, fragment.gameItems!!.mAudioPath!!
                    )
                )
                // The caption and audio stay for 2000 ms before the image returns.
                fragment.handler!!.postDelayed({
                    if (fragment.activity == null) return@postDelayed
                    fragment.centerAnimImg?.clearAnimation()
                    fragment.centerAnimTxt?.text = null
                    fragment.centerAnimTxt?.visibility = View.VISIBLE
                    val set = AnimatorSet()
                    val slideObjTop = ObjectAnimator.ofFloat(
                        fragment.topImage, "translationY", 0f, -(fragment.width / 2).toFloat()
                    )
                    slideObjTop.duration = 500
                    val slideObjBottom = ObjectAnimator.ofFloat(
                        fragment.bottomImage, "translationY", 0f,
                        fragment.width.toFloat()
                    )
                    slideObjBottom.duration = 500
                    fragment.centerAnimImg?.animate()?.scaleX(1f)?.scaleY(1f)
                        ?.setDuration(300)?.withEndAction {
                            val staticHeaderObjShow = ObjectAnimator.ofFloat(
                                fragment.activity?.findViewById<RelativeLayout?>(ViewIds.id_game_header),
                                "alpha", 0f, 1f
                            )
                            staticHeaderObjShow.setDuration(300)
                            staticHeaderObjShow.start()
                        }?.start()
                    // Resizes the centre image to card size before it flies to the shadow's
                    // position at leftM2 and topM2.
                    LayoutHelper.initParams(
                        fragment.centerAnimImg, fragment.mImageWidth,
                        fragment.mImageHeight
                    )
                    SoundManager.playSound(R.raw.tile_move_sound)
                    fragment.centerAnimImg?.animate()?.x(leftM2.toFloat())?.y(topM2.toFloat())
                        ?.setDuration(500)?.setInterpolator(
                            LinearInterpolator()
                        )?.withEndAction {
                        }?.start()
                    set.playTogether(
                        slideObjTop,
                        slideObjBottom
                    )
                    set.start()
                    set.addListener(MatchEndListener(fragment, imageView, imageName))


                }, 2000)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        }

        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            fragment.centerAnimImg?.visibility = View.VISIBLE
            val set = AnimatorSet()
            // translationY starts at width minus leftM, so the image comes up from below. With
            // 1920 px and a leftM of 660, it starts 1260 px down.
            val slideObjCenter = ObjectAnimator.ofFloat(
                fragment.centerAnimImg, "translationY", (fragment.width - leftM).toFloat(), 0f
            )
            slideObjCenter.duration = 500
            val slideObjCenterBottom = ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleX", 1.4f)
            slideObjCenterBottom.duration = 800
            val slideObjCenterBottom2 =
                ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleY", 1.4f)
            slideObjCenterBottom2.duration = 800
            SoundManager.playSound(R.raw.tile_move_sound)
            if (fragment.handler != null) {
                // After 400 ms, midway through the rise, the matched shadow is hidden and the
                // centre image is brought above the bottom panel before the flip animation starts.
                fragment.handler!!.postDelayed({
                    if (fragment.activity == null) return@postDelayed
                    imageView.visibility = View.INVISIBLE
                    fragment.centerAnimImg?.visibility = View.VISIBLE
                    fragment.centerAnimImg?.bringToFront()
                    fragment.centerAnimImg!!.requestLayout()
                    fragment.centerAnimImg!!.startAnimation(
                        AnimationUtils.loadAnimation(
                            fragment.activity,
                            R.anim.card_flip_right_out
                        )
                    )

                }, 400)
            }
            set.playTogether(
                slideObjCenter, slideObjCenterBottom, slideObjCenterBottom2
            )
            set.interpolator = OvershootInterpolator()
            set.start()

            set.addListener(ImageRevealListener(fragment, imageView, imageName, leftM2, topM2))

        }

        override fun onAnimationCancel(animation: Animator) {
            fragment.activity?.findViewById<RelativeLayout?>(ViewIds.id_game_header)?.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

}

/*
 * Runs one matching-game screen. Each level puts mTotalItems picture badges in an upper row and
 * the same names as shuffled shadow badges in a lower row, and the child joins a picture to its
 * shadow by dragging a line. A correct line starts a chain of three nested animator listeners that
 * closes two bands over the board, shows the picture large with its name and audio, then flies it
 * onto its shadow. onVerify blocks new lines until that chain ends. mTouchedShadowObjectList and i
 * tie each match to its animation, and the child count of mViewsRLayout shows when the level is
 * done. The end then scores stars from misses, saves progress and opens the congratulation screen,
 * whose buttons replay, advance or exit through the GameResultListener callbacks.
 */
package com.syvinor.nurseryrhymespro.games.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CircleBadgeView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore
import com.syvinor.nurseryrhymespro.games.Utility.ParticleEffects
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.StarFailureLogic
import com.syvinor.nurseryrhymespro.games.Utility.TypewriterTextView
import com.syvinor.nurseryrhymespro.learning.customview.HelpLineView
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LGameItems
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import app.layout.AnalyticsTracker
import app.layout.AssetImageLoader
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.resources.ViewIds
import listeners.GameResultListener
import org.json.JSONObject
import java.util.Collections
import java.util.Locale

/**
 * The medium level of the matching game: the level's pictures stand in circles in the upper row
 * and their dark shadows, in another order, in the lower row. Drawing a line from a picture to its
 * own shadow matches it: the line stays, the shadow takes the picture's colour and the picture is
 * shown large with its name before it settles on the shadow. A line that ends on another shadow
 * counts as a miss.
 */
class MatchingGameFragment : BaseFragment2(), View.OnTouchListener, GameResultListener {
    /**
     * Root view returned by onCreateView; each level clears it and rebuilds its children, so views
     * added to it outside mViewsRLayout last only until the next startLevel or the end-of-level
     * dialog.
     */
    private var mFullRLayout: RelativeLayout? = null
    /**
     * Holds the pictures still to match and all the shadows, so its child count falls to
     * mTotalItems when the level is done.
     */
    var mViewsRLayout: RelativeLayout? = null
    /**
     * Overlay that holds the bands, the large picture and its caption for one match; a new one is
     * added on each match.
     */
    private var mAnimRLayout: RelativeLayout? = null
    /**
     * Draws every kept line plus the one being dragged; replaced on each startLevel, so lines
     * never carry over to another level.
     */
    private var mLineView: LineView? = null
    private var handler: Handler? = null
    var width = 0
    private var height = 0
    var mImageWidth = 0
    var mImageHeight = 0
    var mTotalItems = 0
    var mNoOfStars = 0
    /**
     * Counts lines released on a wrong shadow; release over empty space is not counted; mStarLogic
     * turns it into stars.
     */
    var mMatchFailedCount = 0
    /**
     * Counts correct matches; storeDataToDataBase uses it only when a timer call finds no stars
     * yet.
     */
    private var mCorrectCount = 0
    var mBackEnable = true
    /**
     * True from a match until its animations are over; no new line can be drawn meanwhile.
     */
    var onVerify = false
    /**
     * The index in mTouchedShadowObjectList of the match being animated.
     */
    var i = 0
    /**
     * Shadows in the order they were matched; the animation listeners read entry i, so entries are
     * appended once per match and never removed within a level.
     */
    var mTouchedShadowObjectList: ArrayList<View>? = null
    /**
     * Pictures not yet matched; onMatch removes each one, so it is empty once the level is done.
     */
    private val mSourceList = ArrayList<CircleBadgeView>()
    /**
     * All shadows of the level, in their shuffled on-screen order; matched ones stay in the list.
     */
    private val mTargetList = ArrayList<CircleBadgeView>()
    /**
     * The picture the current line started on; set on ACTION_DOWN and read on ACTION_UP of the
     * same gesture.
     */
    private var mTouchedSource: CircleBadgeView? = null
    private var mItemColors: JSONObject? = null
    var gameItems: LGameItems? = null
    private var gameObj: LActGameObj? = null
    /**
     * Play order of names: level n uses the slice from n*mTotalItems up to (n+1)*mTotalItems.
     */
    private var mMatchImageName: ArrayList<String>? = null
    private val mImage = ArrayList<String>()
    private var mLevelNo = 0
    private var mNoOfLevels = 0
    /**
     * Id of the stored screenshot of the current board, or 0 when there is none or its record has
     * been written.
     */
    private var mId: Long? = 0
    private var isPaused = false
    private var mFbCategory: String? = null
    /**
     * Level number sent with analytics; it rises on every start except a replay, so a replay
     * reports the same level.
     */
    private var mFbLevel = 0
    var topImage: ImageView? = null
    var bottomImage: ImageView? = null
    var centerAnimImg: ImageView? = null
    var centerAnimTxt: CustomTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFullRLayout = RelativeLayout(activity)
        handler = Handler()
        width = DeviceConfig.Width
        height = DeviceConfig.Height
        // The game's whole setup comes from the hosting activity's intent, so this fragment must
        // be hosted by an activity that put this extra.
        gameObj = requireActivity().intent.getSerializableExtra("learn_activity_obj") as LActGameObj
        gameItems = gameObj!!.mItemsDetails
        // Items per level are taken from the game type's first component.
        mTotalItems = (gameObj!!.gameType as LMatchingGameObj).component1()
        // Example: a gameMode of "mEDIUM" gives "Matching Medium Game".
        mFbCategory = "Matching " + gameObj!!.gameMode.substring(0, 1).uppercase(Locale.ROOT) +
                gameObj!!.gameMode.substring(1).lowercase(Locale.ROOT) + " Game"
        mItemColors = JSONObject(gameObj!!.colorDetails.toString())
        // Pictures already played in earlier sessions are left out until every one has been played.
        mMatchImageName = ArrayList(gameItems!!.mImageName!!)
        requireActivity().intent.getStringArrayListExtra("UsedList")?.let { mMatchImageName!!.removeAll(it) }
        Collections.shuffle(mMatchImageName!!)
        // Integer division drops the remainder: 10 names with 4 per level give 2 levels, and the
        // last 2 names of the shuffle are not played in this round.
        mNoOfLevels = mMatchImageName!!.size / mTotalItems
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout was built in onCreate; views are added to it from onViewCreated on.
        return mFullRLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startLevel("Initiated")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending delayed step (animation stages, dialog, screenshot), so none of them
        // runs against views that are gone.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Stops showAlertDialog from acting while the screen is in the background; onGameResume
        // clears it.
        isPaused = true
    }

    /**
     * Lays out level mLevelNo: pictures at 0.19 and shadows at 0.7 of the play area's height, as
     * on the easy level.
     */
    private fun startLevel(action: String) {
        // Clears the previous level's views, lists and match index before the new slice of names
        // is laid out.
        mFullRLayout!!.removeAllViews()
        mImage.clear()
        mSourceList.clear()
        mTargetList.clear()
        mTouchedShadowObjectList = ArrayList()
        i = 0
        mImage.addAll(mMatchImageName!!.subList(mLevelNo * mTotalItems, (mLevelNo + 1) * mTotalItems))
        // A replay keeps the same slice and the same analytics level.
        if (action != "Replay") mFbLevel++
        trackAnalytics(action)
        // Example with height 1080: play area 900, badges 300 square, line stroke 15.
        val layoutHeight = (height / 1.2f).toInt()
        mImageWidth = layoutHeight / 3
        mImageHeight = mImageWidth
        mLineView = LineView(requireContext(), mImageWidth / 20f)
        mFullRLayout!!.addView(mLineView)
        LayoutHelper.setRelativeLayoutParams(mLineView, -1, -1)
        mViewsRLayout = RelativeLayout(activity)
        mFullRLayout!!.addView(mViewsRLayout)
        LayoutHelper.setRelativeLayoutParams(mViewsRLayout, -1, -1)
        // Shadows use the same names as the pictures, so every picture has exactly one shadow with
        // an equal tag.
        val shadows = ArrayList(mImage)
        Collections.shuffle(shadows)
        // Each badge takes a 1.4-wide slot with 0.2 padding on each side, centring the row. With
        // width 1920, badge 300 and 4 items: (1920 - 1680) / 2 + 60 = 180, so lefts are 180, 600,
        // 1020 and 1440.
        val leftMargin = (width - mTotalItems * mImageWidth * 1.4f) / 2 + mImageWidth * 0.2f
        for (j in 0 until mTotalItems) {
            val left = (leftMargin + mImageWidth * j * 1.4f).toInt()
            // With play area 900, pictures sit at top 171 and shadows at 630; both rows share the
            // same column lefts.
            mSourceList.add(addBadge(mImage[j], left, (layoutHeight * 0.19f).toInt(), false))
            mTargetList.add(addBadge(shadows[j], left, (layoutHeight * 0.7f).toInt(), true))
        }
        // Touches go to the badges' parent, so event coordinates are in the same space as the
        // badges' hit rects used by isUnder.
        mViewsRLayout!!.setOnTouchListener(this)
        // The board as it starts is the level's picture in the progress report.
        handler!!.post {
            mId = ProgressReportUtils.storeScreenshot(
                ProgressReportUtils.takescreenshot(requireActivity().findViewById(R.id.rlFragmentContainer)), 0L
            )
        }
    }

    /**
     * The picture takes the middle 70% of its circle. A picture's circle has the colour the game's
     * json gives its name (spaces for underscores), a shadow's is dark until it is matched.
     */
    private fun addBadge(name: String, left: Int, top: Int, isShadow: Boolean): CircleBadgeView {
        // Shadows start with a fixed dark colour; onMatch recolours them with the picture's
        // colour.
        val badge = CircleBadgeView(requireContext(), mImageWidth, mImageHeight,
            if (isShadow) Color.parseColor("#3b0058") else itemColor(name), true)
        // The tag is the name, and onTouch and drawAnimatedLine compare tags to pair a picture
        // with its shadow.
        badge.tag = name
        badge.setImageDraw(AssetImageLoader.getDrawableFromFolder(name, gameItems!!.mImagePath!!))
        if (isShadow) badge.setBlackColor()
        mViewsRLayout!!.addView(badge)
        val inner = (mImageWidth * 0.7f).toInt()
        // Example with badge 300: the inner view is 210 square and inset 45 on each side.
        LayoutHelper.setRelativeLayoutParams(badge.getChildAt(1), inner, inner, (mImageWidth - inner) / 2, (mImageWidth - inner) / 2)
        LayoutHelper.setRelativeLayoutParams(badge, mImageWidth, mImageHeight, left, top)
        return badge
    }

    private fun itemColor(name: String): Int {
        val key = name.replace("_", " ")
        return if (mItemColors!!.has(key))
            // The value under the name is itself a JSON string, parsed again to read its
            // "coloCode".
            Color.parseColor(JSONObject(mItemColors!!.getString(key)).getString("coloCode"))
        else
            ContextCompat.getColor(requireContext(), R.color.gradientTopCyan)
    }

    private fun isUnder(badge: View, event: MotionEvent): Boolean {
        val rect = Rect()
        // Hit rect is in the parent's coordinates, matching the touch coordinates of
        // mViewsRLayout.
        badge.getHitRect(rect)
        return rect.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * A line starts on a picture still to match, follows the finger and stays only if it ends on
     * that picture's shadow.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // While a match animates, returning false leaves the whole gesture unclaimed.
        if (onVerify) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch that starts off every unmatched picture is not claimed, so no line is
                // added.
                val source = mSourceList.firstOrNull { isUnder(it, event) } ?: return false
                mTouchedSource = source
                mBackEnable = false
                // A line is [startX, startY, endX, endY]; it starts at the bottom centre of the
                // picture and its end follows the finger.
                mLineView!!.lines.add(floatArrayOf(source.x + mImageWidth / 2f, source.y + mImageHeight, event.x, event.y))
            }
            MotionEvent.ACTION_MOVE -> {
                mLineView!!.lines.last()[2] = event.x
                mLineView!!.lines.last()[3] = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mBackEnable = true
                val target = mTargetList.firstOrNull { isUnder(it, event) }
                // A correct match needs the same tag on the picture and the shadow.
                if (target != null && target.tag == mTouchedSource!!.tag) {
                    onMatch(mTouchedSource!!, target)
                } else {
                    // The dragged line is dropped on any wrong release. It only counts as a miss
                    // when it ends on a shadow; releasing on empty space costs nothing.
                    mLineView!!.lines.removeAt(mLineView!!.lines.size - 1)
                    if (target != null) {
                        mMatchFailedCount += 1
                        SoundManager.playSound(R.raw.wheel_of_fortune_wrong)
                    }
                }
            }
        }
        // Redraws the lines after every event, so the dragged end follows the finger.
        mLineView!!.invalidate()
        return true
    }

    private fun onMatch(source: CircleBadgeView, target: CircleBadgeView) {
        onVerify = true
        // Blocks new lines until CenterImageAnimEndListener clears the flag.
        mCorrectCount++
        mLineView!!.lines.last()[2] = target.x + mImageWidth / 2f
        // Snaps the line's end to the top centre of the shadow, so the kept line joins the two
        // badges exactly.
        mLineView!!.lines.last()[3] = target.y
        mSourceList.remove(source)
        // The picture stays on screen, but out of mViewsRLayout, whose child count tracks progress.
        mViewsRLayout!!.removeView(source)
        mFullRLayout!!.addView(source)
        target.setColorVisible()
        target.resetLayout(itemColor(target.tag.toString()))
        // Appended at index i of this match, which the animation listeners then read.
        mTouchedShadowObjectList!!.add(target)
        ParticleEffects.getInstance().particalFunction(target, activity)
        SoundManager.playSound(R.raw.tile_split_sound)
        // The match effects play for 500 ms before the overlay starts.
        handler!!.postDelayed({ showMatchedItem(target) }, 500)
    }

    /**
     * Two bands close over the board and the picture comes up large between them; the listeners
     * then show its name and send it to its shadow at (target.x, target.y).
     */
    private fun showMatchedItem(target: CircleBadgeView) {
        // The delayed call can arrive after the fragment has left its activity; nothing is built
        // then.
        if (activity == null) return
        mAnimRLayout = RelativeLayout(context)
        mFullRLayout!!.addView(mAnimRLayout)
        LayoutHelper.setRelativeLayoutParams(mAnimRLayout, -1, -1)
        // The game header fades out here and fades back in near the end of ScaleAnimEndListener.
        ObjectAnimator.ofFloat(activity?.findViewById<RelativeLayout?>(ViewIds.id_game_header), "alpha", 1f, 0f)
            .setDuration(300).start()
        topImage = ImageView(context)
        topImage!!.setImageResource(R.drawable.particle_bg_with_border)
        topImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
        bottomImage = ImageView(context)
        bottomImage!!.setBackgroundResource(R.drawable.matching_bottom_bg)
        bottomImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
        centerAnimImg = ImageView(context)
        centerAnimImg!!.visibility = View.INVISIBLE
        centerAnimImg!!.setImageDrawable(AssetImageLoader.getDrawableFromFolder(target.tag.toString(), gameItems!!.mImagePath!!))
        centerAnimTxt = CustomTextView(context)
        // The caption is 7% of the screen height.
        val textSize = height * 0.07f
        centerAnimTxt!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        centerAnimTxt!!.setTextColor(Color.WHITE)
        centerAnimTxt!!.setTypeface(null, Typeface.BOLD)
        centerAnimTxt!!.setShadow(R.drawable.chalk_board_white)
        mAnimRLayout!!.addView(topImage)
        mAnimRLayout!!.addView(centerAnimImg)
        mAnimRLayout!!.addView(bottomImage)
        mAnimRLayout!!.addView(centerAnimTxt)
        LayoutHelper.setRelativeLayoutParams(topImage, -1, -1)
        // The bottom band is 58.5% of the screen height and is anchored to the bottom edge.
        LayoutHelper.setRelativeLayoutParams(bottomImage, width, (height * 0.9 * 0.65).toInt())
        LayoutHelper.addRule(bottomImage, RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Example with height 1080: the large picture starts at top 216 and is 388 tall. The
        // caption sits at (216 + 388) * 1.2 = 724, with a box of 1.5 times the 75.6 px text size.
        val imageTop = (height * 0.4 * 0.5).toInt()
        LayoutHelper.setRelativeLayoutParams(centerAnimImg, (width * 0.5 * 0.5).toInt(), (height * 0.6 * 0.6).toInt(),
            0, imageTop, 0, 0, RelativeLayout.CENTER_HORIZONTAL)
        LayoutHelper.setRelativeLayoutParams(centerAnimTxt, 0, (1.5 * textSize).toInt(),
            0, ((imageTop + (height * 0.6 * 0.6).toInt()) * 1.2f).toInt(), 0, 0, RelativeLayout.CENTER_HORIZONTAL)
        val set = AnimatorSet()
        // The top band slides down from half a screen width above, and the bottom band up from a
        // full width below, both over 500 ms.
        set.playTogether(
            ObjectAnimator.ofFloat(topImage, "translationY", -(width / 2).toFloat(), 0f).setDuration(500),
            ObjectAnimator.ofFloat(bottomImage, "translationY", width.toFloat(), 0f).setDuration(500)
        )
        set.start()
        // The first value sets the large picture's start offset in the next listener. With width
        // 1920 and badge 300 it is 660, so the picture rises from 1920 - 660 = 1260 px below. The
        // last two values are the shadow's position, where the picture finally lands.
        set.addListener(ImageAnimEndListener(this, (width - mImageWidth * 2) / 2, target.tag.toString(),
            target.x.toInt(), target.y.toInt()))
    }

    /**
     * The name types itself above the shadow; after the last one the level is over.
     */
    fun setTextTranslateAnimation(imageName: String, badge: CircleBadgeView) {
        // Underscores in asset names become spaces for display.
        val t = Regex("_").replace(imageName, " ")
        val typewriter = TypewriterTextView(activity)
        typewriter.text = t
        typewriter.setTextColor(Color.WHITE)
        // The text is 13% of the badge height and is centred over the badge, 2.5 text heights
        // above its top. Example: a badge at x 600 and 300 wide with text 200 wide gives a left of
        // 650.
        typewriter.setTextSize(TypedValue.COMPLEX_UNIT_PX, badge.height * 0.13f)
        typewriter.setCharacterDelay(80)
        mFullRLayout!!.addView(typewriter)
        val rect = Rect()
        typewriter.paint.getTextBounds(t, 0, t.length, rect)
        LayoutHelper.setRelativeLayoutParams(typewriter, 0, 0,
            (badge.x + badge.width / 2 - rect.width() / 2).toInt(), (badge.y - rect.height() * 2.5f).toInt())
        typewriter.animateRemoverText(t, false)
        // Read before CenterImageAnimEndListener increments i, so it is true only for the shadow
        // of the mTotalItems-th match.
        val isLastName = i == mTotalItems - 1
        typewriter.setRevealAnimationListener { if (isLastName && mViewsRLayout!!.childCount == mTotalItems) showAlertDialog() }
    }

    /**
     * Skipped while paused; onGameResume queues it again.
     */
    private fun showAlertDialog() {
        // If paused, the dialog is not shown; onGameResume calls this again when the level is
        // finished.
        handler!!.postDelayed({
            if (!isPaused) {
                // Removing all views detaches mViewsRLayout, which stops onGameResume from showing
                // the dialog a second time.
                mFullRLayout!!.removeAllViews()
                trackAnalytics(" Completed")
                // The last flag is true on the final level. Example: with 2 levels, level index 1
                // gives 1 + 1 >= 2.
                BackgroundGameStore.saveGameArray(gameObj!!.levelId, mImage, mLevelNo + 1 >= mNoOfLevels)
                requireActivity().setResult(Activity.RESULT_OK)
                storeDataToDataBase(false)
                NavigationManager.getInstance().setCongratulation(activity, mNoOfStars, true)
            }
        }, 500)
    }

    /**
     * 0–3 wrong lines give 3 stars, 4–5 give 2, and 6 or more give 1.
     */
    private fun mStarLogic(wrongCount: Int): Int {
        // Example: 5 misses pass the first test but not the second, so 2 stars.
        return if (wrongCount > 3) {
            if (wrongCount > 5) 1 else 2
        } else {
            3
        }
    }

    /**
     * The help: a hand draws the line from the first picture still to match to its shadow. Once
     * shown it is not shown again ("help_line").
     */
    fun drawAnimatedLine() {
        // Nothing to show once every picture is matched.
        val source = mSourceList.firstOrNull() ?: return
        // Always found while a picture is unmatched, because each level's shadows carry the same
        // names as its pictures.
        val target = mTargetList.first { it.tag == source.tag }
        val helpLineView = HelpLineView(activity)
        mFullRLayout!!.addView(helpLineView)
        helpLineView.setListener {
            // Posted, so the help view is removed after its listener has returned.
            mFullRLayout!!.post { mFullRLayout!!.removeView(helpLineView) }
            PreferenceData.getInstance().setBooleanData("help_line", true)
        }
        // The hand image is 12% of the screen height in both width and height.
        val handWidth = (height * 0.12).toInt()
        // Uses the same endpoints as a real match: the bottom centre of the picture and the top
        // centre of the shadow.
        helpLineView.initializeHelpLine(source.x + mImageWidth / 2f, source.y + mImageHeight,
            target.x + mImageWidth / 2f, target.y, handWidth, handWidth)
    }

    fun storeDataToDataBase(timer: Boolean) {
        // An id of 0 means no screenshot of this level yet, or its record is already written.
        if (mId != null && mId == 0L) return
        // A timer call with no stars yet scores by correct matches instead of misses.
        if (timer && mNoOfStars == 0) {
            mNoOfStars = StarFailureLogic.starFailureLogicMedium(mCorrectCount)
        }
        ProgressReportUtils.addToDataBase(
            MyActivity(mId!!, gameObj!!.levelId, gameObj!!.parentId, "Matching Game Medium", mId.toString(), mNoOfStars, mId!!)
        )
        // Set back to 0 after writing, so later calls write nothing until the next level's
        // screenshot sets a new id.
        mId = 0L
    }

    fun clickBackPressed() {
        // Reported as partially completed, which also updates the progress report.
        trackAnalytics("Partially Completed")
    }

    fun onGameResume() {
        // Acts only when onPause ran since the last resume or reset.
        if (!isPaused) return
        isPaused = false
        mBackEnable = true
        // Shows the dialog again only for a finished level whose board is still attached, that is,
        // one whose dialog was skipped while paused.
        if (mViewsRLayout!!.parent != null && mViewsRLayout!!.childCount == mTotalItems) showAlertDialog()
    }

    override fun OnRetryButtonClick() {
        resetGame("Replay")
    }

    override fun OnNextButtonClick() {
        // after the last level start again from the first one
        mLevelNo++
        if (mLevelNo >= mNoOfLevels) {
            // The new round reshuffles the full name list, so names excluded by the intent's used
            // list come back.
            mLevelNo = 0
            mMatchImageName = ArrayList(gameItems!!.mImageName!!)
            Collections.shuffle(mMatchImageName!!)
            mNoOfLevels = mMatchImageName!!.size / mTotalItems
        }
        resetGame("Initiated")
    }

    override fun OnExitClicked() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    private fun resetGame(action: String) {
        // Undoes the touch block set when the last picture was matched.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // Every score and flag returns to its start value, because the previous level can end with
        // touch blocked and onVerify or mBackEnable changed.
        isPaused = false
        onVerify = false
        mBackEnable = true
        mMatchFailedCount = 0
        mCorrectCount = 0
        mNoOfStars = 0
        startLevel(action)
    }

    private fun trackAnalytics(action: String) {
        AnalyticsTracker.getInstance()
            .setEventName("Learning_Activities")
            .setId(gameObj!!.levelId).setCategory("$mFbCategory$action")
            .setVariant(gameObj!!.parentId).setItemName("Matching Game").setLevel(mFbLevel)
            .startTracking()
        // Only these three actions update the progress report; "Replay" goes to analytics alone.
        when (action) {
            "Initiated", "Partially Completed", " Completed" -> {
                ProgressReportScheduler.updateProgressReport(
                    requireContext(), gameObj!!.parentId, gameObj!!.levelId, gameObj!!.uniqueId, action
                )
            }
        }
    }

    /**
     * The lines drawn from pictures to shadows; the last one follows the finger while it is drawn.
     */
    private class LineView(context: Context, strokeWidth: Float) : View(context) {
        /**
         * Lines of four floats: start x, start y, end x, end y.
         */
        val lines = ArrayList<FloatArray>()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            paint.color = Color.WHITE
            paint.strokeWidth = strokeWidth
            paint.strokeCap = Paint.Cap.ROUND
        }

        override fun onDraw(canvas: Canvas) {
            // Draws only; onTouch and onMatch change the lines and then call invalidate.
            for (line in lines) canvas.drawLine(line[0], line[1], line[2], line[3], paint)
        }
    }

    private class ImageAnimEndListener(
        private val fragment: MatchingGameFragment,
        private val leftM: Int,
        private val imageName: String,
        private val leftM2: Int,
        private val topM2: Int
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        /**
         * Runs once the bands have closed: the large picture appears, rises with an overshoot and
         * grows to 1.4 times its size.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (fragment.centerAnimImg != null)
                fragment.centerAnimImg!!.setVisibility(View.VISIBLE)

            val animatorSet = AnimatorSet()
            val translate: ObjectAnimator = ObjectAnimator.ofFloat(
                fragment.centerAnimImg, "translationY",
                (fragment.width - leftM).toFloat(), 0f
            )
            translate.setDuration(500)

            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(
                fragment.centerAnimImg, "scaleX",
                1.4f
            )
            scaleX.setDuration(800)

            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(
                fragment.centerAnimImg, "scaleY",
                1.4f
            )
            scaleY.setDuration(800)

            SoundManager.playSound(R.raw.a_ting)

            // 400 ms into the rise, the picture is brought to the front and starts the
            // card_flip_right_out animation, unless the activity is gone.
            fragment.handler?.postDelayed({
                if (fragment.centerAnimImg != null)
                    fragment.centerAnimImg!!.setVisibility(View.VISIBLE)
                if (fragment.centerAnimImg != null)
                    fragment.centerAnimImg!!.bringToFront()
                fragment.centerAnimImg!!.requestLayout()

                if (fragment.getActivity() == null) return@postDelayed

                fragment.centerAnimImg!!.startAnimation(
                    AnimationUtils.loadAnimation(
                        fragment.getActivity(),
                        R.anim.card_flip_right_out
                    )
                )
            }, 400)

            animatorSet.playTogether(translate, scaleX, scaleY)
            animatorSet.setInterpolator(OvershootInterpolator())
            animatorSet.start()
            // When the rise ends, ScaleAnimEndListener shows the name and sends the picture to the
            // shadow.
            animatorSet.addListener(ScaleAnimEndListener(fragment, imageName, leftM2, topM2))
        }

        override fun onAnimationCancel(animation: Animator) {
            // If the band animation is cancelled, the header that had faded out is made visible
            // again.
            fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)
                ?.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animator) {}

        private class ScaleAnimEndListener (
            private val fragment: MatchingGameFragment,
            private val imageName: String,
            private val leftM2: Int,
            private val topM2: Int
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            /**
             * Uses entry i of mTouchedShadowObjectList, which is the shadow of the match now being
             * animated.
             */
            override fun onAnimationEnd(animation: Animator) {
                (fragment.mTouchedShadowObjectList!![fragment.i] as CircleBadgeView)
                    .clearAnimation()
                // Background music pauses while the item's name audio plays, and
                // CenterImageAnimEndListener resumes it.
                MusicPlayerManager.getInstance().pauseMusic()
                if (fragment.centerAnimTxt != null)
                    fragment.centerAnimTxt!!.setText(
                        (fragment.mTouchedShadowObjectList!![fragment.i] as CircleBadgeView)
                            .getTag().toString()
                    )
                if (fragment.centerAnimTxt != null)
                    fragment.centerAnimTxt!!.setText(
                        Regex("_")
                            .replace((fragment.mTouchedShadowObjectList!![fragment.i] as CircleBadgeView)
                                .getTag().toString(), " ")
                    )
                if (fragment.centerAnimTxt != null)
                    fragment.centerAnimTxt!!.setVisibility(View.VISIBLE)
                // Plays the audio file named after the item from the game's audio path.
                SoundManager.playSound(
                    AssetImageLoader.getAudioFile(
                        imageName,
                        fragment.gameItems!!.getMAudioPath()!!
                    )
                )

                // The name stays on screen for 2 seconds before the overlay opens again.
                fragment.handler!!.postDelayed({
                    if (fragment.centerAnimImg != null)
                        fragment.centerAnimImg!!.clearAnimation()
                    if (fragment.centerAnimTxt != null)
                        fragment.centerAnimTxt!!.text = null
                    if (fragment.centerAnimTxt != null)
                        fragment.centerAnimTxt!!.setVisibility(View.VISIBLE)
                    (fragment.mTouchedShadowObjectList!![fragment.i]
                            as CircleBadgeView).setImageDraw(null)
                    // The shadow's own image is cleared, because the large picture is about to
                    // land on it as its image.
                    val animatorSet = AnimatorSet()
                    val translateTop: ObjectAnimator =
                        ObjectAnimator.ofFloat(
                            fragment.topImage,
                            "translationY",
                            0f,
                            -(fragment.width / 2).toFloat()
                        )
                    translateTop.setDuration(500)
                    val translateBottom: ObjectAnimator =
                        ObjectAnimator.ofFloat(
                            fragment.bottomImage,
                            "translationY",
                            0f,
                            fragment.width.toFloat()
                        )
                    translateBottom.setDuration(500)

                    // The picture shrinks to 0.75 of its size, and the header fades back in when
                    // that ends.
                    fragment.centerAnimImg?.animate()?.scaleX(0.75f)?.scaleY(0.75f)
                        ?.setDuration(300)
                        ?.withEndAction {
                            val highlight = ObjectAnimator.ofFloat(
                                fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header),
                                "alpha", 0f, 1f
                            )
                            highlight.setDuration(300)
                            highlight.start()
                        }
                        ?.start()

                    // The large picture is given the badge size before it moves.
                    LayoutHelper.initParams(
                        fragment.centerAnimImg,
                        fragment.mImageWidth, fragment.mImageHeight
                    )
                    SoundManager.playSound(R.raw.a_ting)
                    // Moves the picture to the shadow's position while the bands slide back out
                    // the way they came.
                    fragment.centerAnimImg?.animate()?.x(leftM2.toFloat())?.y(topM2.toFloat())
                        ?.setDuration(500)?.setInterpolator(LinearInterpolator())
                        ?.withEndAction {
                        }
                        ?.start()
                    animatorSet.playTogether(translateTop, translateBottom)
                    animatorSet.start()
                    // When the bands are gone, CenterImageAnimEndListener finishes the match.
                    animatorSet.addListener(
                        CenterImageAnimEndListener(
                            fragment,
                            imageName
                        )
                    )
                }, 2000)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            private class CenterImageAnimEndListener (
                private val fragment: MatchingGameFragment,
                private val imageName: String
            ) : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                /**
                 * Closes a match: resumes music, and after the last match blocks touch and sets
                 * the stars from the misses.
                 */
                override fun onAnimationEnd(animation: Animator) {
                    MusicPlayerManager.getInstance().resumeMusic(fragment.context)
                    if (fragment.centerAnimImg != null)
                        fragment.centerAnimImg!!.clearAnimation()
                    if (fragment.centerAnimImg != null)
                        fragment.centerAnimImg!!.visibility = View.VISIBLE

                    val view: ViewGroup = fragment.mViewsRLayout!!
                    // Equal to mTotalItems only after every picture has left mViewsRLayout.
                    if (view.childCount == fragment.mTotalItems) {
                        fragment.mBackEnable = false
                        // all items are matched: block touch input on the window
                        fragment.requireActivity().window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        fragment.mNoOfStars = fragment.mStarLogic(fragment.mMatchFailedCount)
                    }
                    // onVerify is cleared at 1500 ms, after i is advanced at 800 ms. So the next
                    // match cannot append a shadow before i points at the right entry.
                    fragment.handler!!.postDelayed({
                        fragment.onVerify = false
                        val completed: View? =
                            fragment.activity?.findViewById(R.id.id_game_completed_img)
                        if (completed != null)
                            completed.visibility = View.VISIBLE
                    }, 1500)

                    // After 800 ms the name is typed over the shadow and i moves on to the next
                    // match. This is skipped if the activity is gone.
                    fragment.handler!!.postDelayed({
                        if (fragment.activity == null) {
                            return@postDelayed
                        }
                        fragment.mBackEnable = true
                        fragment.setTextTranslateAnimation(
                            imageName, fragment.mTouchedShadowObjectList!![fragment.i]
                                    as CircleBadgeView
                        )
                        fragment.i = fragment.i + 1
                    }, 800)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        }
    }
}

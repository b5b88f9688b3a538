/*
 * Spells a title as a row of round letter tiles and animates them. Each letter flies in from a
 * random point just off-screen, springs into a centred, enlarged layout with one word per line,
 * then shrinks into a single line near the top while the background fades to transparent. Callers
 * chain setText, setViewFinalYOffset, setCallback and setAnimateTopDelay, then call
 * startAnimation. initPoints stores three positions per letter, keyed by a random view id, and
 * initViewsInStartPosition builds the views. The steps animateToCentre, animateToTop, addBubbles
 * and startFloating are chained through animator start and end actions. Once settled, letters and
 * small bubbles bob until stop; start replays the settled layout and destroy clears the stored
 * state.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.ArrayMap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import app.ui.ShapeDrawables
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.animation.ColorAnimator
import com.syvinor.nurseryrhymespro.animation.SpringInterpolator
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import state.AppState
import logging.Logger
import java.util.Random

/**
 * Used as a free canvas: every child is placed through absolute x/y values and its translation
 * animations, not through RelativeLayout rules.
 */
class LearningTitleAnimView : RelativeLayout {

    /**
     * Side of one square letter tile in pixels, taken from screen height in the constructors;
     * mScaledViewSize is that side times SCALING_RATIO and spaces the enlarged centre layout.
     */
    private var mViewSize: Int = 0
    private var mScaledViewSize: Int = 0
    private val mWidth: Int = DeviceConfig.Width
    private val mHeight: Int = DeviceConfig.Height
    /**
     * Sound resource handed to SoundService when letters head for the centre, and again to
     * stopSound in stop.
     */
    private var mTxtSound: Int = 0
    private var mTxt: String? = null
    private var mFinalYOffset: Int = 0
    private lateinit var mColors: IntArray
    private var mCallback: EnterAnimationCallback? = null
    /**
     * mIds and mChars are parallel lists holding the view id and character of each letter, in
     * reading order across all words, with spaces excluded. The three maps below are keyed by the
     * same ids and hold the (x, y) off-screen start, centre and final top-line positions.
     */
    private val mIds = ArrayList<Int>()
    private val mChars = ArrayList<String>()
    private val mStartTranslateValues = ArrayMap<Int, Pair<Int, Int>>()
    private val mCenterTranslateValues = ArrayMap<Int, Pair<Int, Int>>()
    private val mEndTranslateValues = ArrayMap<Int, Pair<Int, Int>>()
    private lateinit var mBgAnimator: ColorAnimator
    private val mBubbles: ArrayList<View> = ArrayList()
    private val mCharAnimators: ArrayList<ObjectAnimator> = ArrayList()
    private val mBubbleAnimators: ArrayList<ObjectAnimator> = ArrayList()
    /**
     * isBouncing stays true until startFloating runs, and isFloating is true while the bob
     * animators exist; start() reads both to tell "stopped after settling" apart from "still
     * entering".
     */
    private var isBouncing: Boolean = true
    private var isFloating: Boolean = false
    private var animateTopDelay: Long = ANIMATE_TOP_DELAY

    constructor(context: Context) : super(context) {
        val ratio = DeviceConfig.DeviceRatio
        // Tile side is 8% of screen height on devices with a ratio below 1.5, otherwise 8.5%; e.g.
        // a height of 1920 with ratio 1.78 gives 163 px, and scaled gives 244 px.
        mViewSize = ((if (ratio < 1.5) 0.08 else 0.085) * mHeight).toInt()
        mScaledViewSize = (mViewSize * SCALING_RATIO).toInt()
        Logger.log(TAG, "mWidth: $mWidth")
        Logger.log(TAG, "mHeight: $mHeight")
        val mColors: IntArray = getResources().getIntArray(R.array.fun_learning_colors)
        this.mColors = mColors
        // The background colour animator is set up on the "backgroundColor" property; animateToTop
        // and startAnimation later give it a transparent end colour.
        val colorAnimator = ColorAnimator.getInstance(this, -1, "backgroundColor")
        mBgAnimator = colorAnimator
        colorAnimator.setDuration(DURATION_BG_TRANSITION)
        mBgAnimator.updateEndValue()
    }

    /**
     * Same setup as the Context-only constructor, used for XML inflation; the two must stay in
     * step.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ratio = DeviceConfig.DeviceRatio
        mViewSize = ((if (ratio < 1.5) 0.08 else 0.085) * mHeight).toInt()
        mScaledViewSize = (mViewSize * SCALING_RATIO).toInt()
        Logger.log(TAG, "mWidth: $mWidth")
        Logger.log(TAG, "mHeight: $mHeight")
        val mColors: IntArray = getResources().getIntArray(R.array.fun_learning_colors)
        this.mColors = mColors
        val colorAnimator = ColorAnimator.getInstance(this, -1, "backgroundColor")
        mBgAnimator = colorAnimator
        colorAnimator.setDuration(DURATION_BG_TRANSITION)
        mBgAnimator.updateEndValue()
    }

    /**
     * Adds small circles between neighbouring letters of each word in the final line, so it must
     * run only after the end positions exist. Each bubble is placed over the right edge of its
     * letter (x = letter x + side - bubble size) and grows from scale 0 after 300 ms. E.g. side
     * 100 gives bubble 40; a letter at x 500 gives bubble x 560.
     */
    private fun addBubbles() {
        if (mIds.isEmpty()) return
        val size: Int = (mViewSize * 0.4).toInt()
        // Every bubble shares the first letter's final y as its baseline, even though letters
        // themselves alternate up and down by 10%.
        val endY: Int = mEndTranslateValues.get(mIds.get(0))?.second ?: 0
        mTxt?.let { txt ->
            val words: List<String> = txt.split(" ")
            // counter1 walks mIds across all words in the same order initPoints filled it, because
            // both split the text on single spaces.
            var counter1 = 0
            for (wordStr in words) {
                wordStr.forEachIndexed { idx3, _ ->
                    // A bubble is placed after every letter of a word except its last one
                    if (wordStr.length - 1 != idx3) {
                        val previousChar: View = findViewById<View>(mIds.get(counter1))
                        val endPair: Pair<Int, Int> = mEndTranslateValues.get(previousChar.getId())!!
                        val bubble: View = View(getContext())
                        val param = RelativeLayout.LayoutParams(size, size)
                        val xPos = endPair.first + mViewSize - size
                        // Even positions sit near the tile's bottom (endY + side - 0.6 * size) and
                        // odd ones near its top (endY + 0.1 * size); with side 100 that is endY+76
                        // or endY+4.
                        val yPos = if (idx3 % 2 == 0) (mViewSize + endY - size * 0.6).toInt() else (endY + size * 0.1).toInt()
                        bubble.setLayoutParams(param)
                        bubble.setX(xPos.toFloat())
                        bubble.setY(yPos.toFloat())
                        bubble.setScaleX(0.0f)
                        bubble.setScaleY(0.0f)
                        bubble.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        bubble.setBackground(
                            ShapeDrawables.factory.createCircleFromRes(
                                getContext(),
                                android.R.color.white,
                                (mViewSize * 0.05).toInt(),
                                R.color.purple_500
                            )
                        )
                        mBubbles.add(bubble)
                        Logger.log(TAG, "Adding mBubbles")
                        addView(bubble)
                        bubble.animate()
                            ?.scaleX(1.0f)
                            ?.scaleY(1.0f)
                            ?.setDuration(500L)
                            ?.setStartDelay(300L)
                            ?.setInterpolator(AccelerateDecelerateInterpolator())
                            ?.start()
                    }
                    counter1 = counter1 + 1
                }
            }
        }

        // Bubbles were added after the letters and would draw over them, so each letter is raised
        // back to the top of the z-order.
        for (id in mIds) {
            val childView: View? = findViewById<View>(id)
            childView?.bringToFront()
        }
    }

    /**
     * First leg: plays the title sound only while the app is in the foreground, then springs every
     * letter to its centre position.
     */
    private fun animateToCentre() {
        if (AppState.IsAppInForeground) {
            SoundService.playSound(getContext(), mTxtSound)
        }

        mIds.forEachIndexed { counter1, id ->
            val pair: Pair<Int, Int> = mCenterTranslateValues.get(id)!!
            val childView: CustomTextView? = findViewById<CustomTextView>(id)

            childView?.animate()
                ?.x(pair.first.toFloat())
                ?.y(pair.second.toFloat())
                ?.setDuration(1000L)?.setStartDelay(100L)
                ?.setInterpolator(SpringInterpolator(0.12, 15.0))
                ?.withEndAction({
                    // All letters share the same duration and delay, so the last letter's end
                    // action is used as the single trigger for the next leg.
                    if (counter1 == mIds.size - 1) {
                        animateToTop()
                    }
                })?.start()
        }
    }

    /**
     * With delay the letters animate to the top line and scale from 1.5 back to 1; without it they
     * jump there at once. In both cases bubbles and floating follow.
     */
    private fun animateToTop(delay: Boolean = true) {
        if (delay) {
            mIds.forEachIndexed { counter1, id ->
                val endTranslatePair: Pair<Int, Int> = mEndTranslateValues.get(id)!!
                val childView: CustomTextView? = findViewById<CustomTextView>(id)

                childView?.animate()
                    ?.x(endTranslatePair.first.toFloat())
                    ?.y(endTranslatePair.second.toFloat())
                    ?.scaleX(1.0f)
                    ?.scaleY(1.0f)
                    ?.setDuration(300L)?.setStartDelay(animateTopDelay)
                    ?.setInterpolator(AccelerateInterpolator())
                    ?.withStartAction({
                        // Start actions fire once the animateTopDelay pause ends, so the callback
                        // and the background fade begin just as the first letter leaves the
                        // centre.
                        if (counter1 == 0) {
                            mCallback?.postEnterAnimation()
                            mBgAnimator.setEndColor(Color.TRANSPARENT)
                            mBgAnimator.start()
                        }
                    })?.withEndAction({
                        // Only the last letter's end action adds bubbles, so they are created
                        // once, after every letter has reached its final spot.
                        if (counter1 == mIds.size - 1) {
                            addBubbles()
                            startFloating()
                        }
                    })?.start()
            }
        } else {
            // The jump path skips the callback and background fade; startAnimation sets the
            // transparent background itself before calling this.
            for (element in mIds) {
                val id = element
                val endTranslatePair: Pair<Int, Int> = mEndTranslateValues.get(id)!!
                val childView: CustomTextView? = findViewById<CustomTextView>(id)

                childView?.scaleX = 1.0f
                childView?.scaleY = 1.0f
                childView?.x = endTranslatePair.first.toFloat()
                childView?.y = endTranslatePair.second.toFloat()
            }

            addBubbles()
            startFloating()
        }
    }

    /**
     * Fills the id list and the three position maps; lists are only emptied by destroy. No-op when
     * there is no text.
     */
    private fun initPoints() {
        val words: List<String>? = mTxt?.split(" ")
        if (mTxt == null || words == null) return

        val rand: Random = Random()
        // Width of the final line: non-space letters times the tile side plus 0.6 per word gap.
        // E.g. "ABC DE" with side 100 gives 500.6; on a 1080 screen the line starts at 540 - 250 =
        // 289.
        val finalTotalTxtSize = ((mTxt!!.length - (words.size - 1)) * mViewSize + (words.size - 1) * 0.6f)

        var finalLineStartX: Int =
            (mWidth / 2 - finalTotalTxtSize / 2).toInt()
        val finalOffY: Int = mFinalYOffset
        var initialOffY = 0

        Logger.log(TAG, "finalTotalTxtSize:: $finalTotalTxtSize")
        Logger.log(TAG, "finalLineStartX:: $finalLineStartX")
        words.forEachIndexed { counter, word ->
            var startX: Int
            // Centre layout puts each word on its own horizontally centred line; the first line
            // sits one scaled tile above mid-height and each later one 1.2 scaled tiles lower.
            if (counter == 0) {
                val xOffset = mWidth / 2 - word.length * mScaledViewSize / 2
                startX = xOffset + ((word.length - 1) * mScaledViewSize * 0.02).toInt()
                initialOffY = mHeight / 2 - mScaledViewSize
            } else {
                startX = mWidth / 2 - word.length * mScaledViewSize / 2 + ((word.length - 1) * mScaledViewSize * 0.02).toInt()
                initialOffY += (mScaledViewSize * 1.2).toInt()
                // Each new word in the final line gets an extra gap of 0.6 tile.
                finalLineStartX += (mViewSize * 0.6f).toInt()
            }

            word.forEachIndexed { currentWordCharIndx, ch ->
                val character = ch.toString()
                if (currentWordCharIndx != 0) {
                    startX += mScaledViewSize + (mScaledViewSize * 0.02).toInt()
                }
                // The step is added before use, so with side 100 the first letter lands at 289 +
                // 80 = 369 and letters are 80 apart, overlapping their 100 px tiles.
                finalLineStartX += (mViewSize * 0.8f).toInt()
                val startRandX: Int
                val startRandY: Int
                // Start point is picked on a random edge: random x just above or below the screen,
                // or random y just left or right of it.
                if (rand.nextBoolean()) {
                    startRandX = rand.nextInt(mWidth + (mViewSize * 0.5f).toInt())
                    startRandY = if (rand.nextBoolean()) -mScaledViewSize else mHeight + (mViewSize * 0.5f).toInt()
                } else {
                    startRandX = if (rand.nextBoolean()) -mScaledViewSize else mWidth + (mViewSize * 0.5f).toInt()
                    startRandY = rand.nextInt(mHeight + (mViewSize * 0.5f).toInt())
                }

                // Unique random id for the letter's view
                var random: Int
                // Ids are drawn from 0..9999 and redrawn until none of the existing letters uses
                // them, so the three maps never collide.
                do {
                    random = rand.nextInt(10000)
                } while (mIds.contains(random))

                mIds.add(random)
                mChars.add(character)
                mStartTranslateValues.put(
                    random, Pair(startRandX, startRandY))
                mCenterTranslateValues.put(
                    random, Pair(startX, initialOffY))
                // Final y alternates by letter index within its word: even letters rise 10% of a
                // tile and odd ones drop 10% (-10 or +10 for side 100).
                val yPos =
                    ((if (currentWordCharIndx % 2 == 0) -mViewSize else mViewSize) * 0.1).toInt()
                mEndTranslateValues.put(
                    random, Pair(finalLineStartX, finalOffY + yPos))
            }
        }
    }

    /**
     * Creates one tile view per stored id at its off-screen start, giving it that id so later
     * steps can find it with findViewById. Tiles start at SCALING_RATIO to match the enlarged
     * centre layout.
     */
    private fun initViewsInStartPosition() {
        var counter = 0
        mIds.forEachIndexed { index2, id ->
            val txt = mChars.get(index2)
            // Colours wrap around: with four colours, the fifth letter reuses the first.
            if (counter > mColors.size - 1) counter = 0
            val color = mColors.get(counter)
            val dir: Pair<Int, Int>? = mStartTranslateValues.get(id)
            val tv: CustomTextView = CustomTextView(getContext())
            tv.setId(id)
            tv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewSize * 0.75f)
            tv.setTextColor(Color.parseColor("#ffffff"))
            // A letter without a start entry is placed at 0,0.
            tv.setX(dir?.first?.toFloat() ?: 0.0f)
            tv.setY(dir?.second?.toFloat() ?: 0.0f)
            tv.setPadding(
                (mViewSize * 0.08).toInt(),
                (mViewSize * 0.08).toInt(),
                (mViewSize * 0.08).toInt(),
                (mViewSize * 0.08).toInt()
            )
            val borkrColor = getResources().getIntArray(R.array.fun_learning_colors).get(counter)
            tv.setBackground(
                ShapeDrawables.factory.createCircle(
                    color,
                    (mViewSize * 0.05).toInt(),
                    getResources().getColor(R.color.black_100)
                )
            )
            tv.setText(txt)
            tv.setGravity(Gravity.CENTER)
            tv.setLayoutParams(RelativeLayout.LayoutParams(mViewSize, mViewSize))
            tv.setScaleX(SCALING_RATIO)
            tv.setScaleY(SCALING_RATIO)
            addView(tv)

            ++counter
        }
    }

    /**
     * Clearing the list after removal keeps a later addBubbles from floating views that are no
     * longer attached.
     */
    private fun removeBubbles() {
        for (element in mBubbles) {
            val bubble = element
            removeView(bubble)
        }
        mBubbles.clear()
    }

    /**
     * Empty text returns before anything is built. When isBouncing is false there is no fly-in or
     * sound: the background is set straight to transparent and letters appear in their final
     * places.
     */
    fun startAnimation(isBouncing: Boolean = true) {
        if (mTxt != null && mTxt!!.length == 0) return
        initPoints()
        initViewsInStartPosition()
        this.isBouncing = isBouncing
        if (isBouncing) animateToCentre() else {
            mBgAnimator.setEndColor(Color.TRANSPARENT)
            mBgAnimator.updateEndValue()
            animateToTop(false)
        }
    }

    /**
     * Setters return the view for chaining; text, sound and offset are read by startAnimation, so
     * they must be set before it.
     */
    fun setCallback(callback: EnterAnimationCallback?): LearningTitleAnimView {
        mCallback = callback
        return this
    }

    fun setText(txt: String, sound: Int): LearningTitleAnimView {
        mTxt = txt
        mTxtSound = sound
        return this
    }

    fun setViewFinalYOffset(offset: Int): LearningTitleAnimView {
        mFinalYOffset = offset
        return this
    }

    /**
     * Releases the background animator, drops the callback and all stored positions, and cancels
     * bob animators before removing bubbles.
     */
    fun destroy() {
        mBgAnimator.destroy()
        mTxt = null
        mCallback = null
        mIds.clear()
        mChars.clear()
        mStartTranslateValues.clear()
        mCenterTranslateValues.clear()
        mEndTranslateValues.clear()
        stopFloating()
        removeBubbles()
    }

    /**
     * Acts only after the entry finished and floating was stopped. Cancelled bob animators leave
     * views mid-swing, so positions are snapped back to the stored end values and bubbles rebuilt
     * before floating resumes.
     */
    fun start() {
        if (!isBouncing && !isFloating) {
            removeBubbles()
            animateToTop(false)
        }
    }

    fun stop() {
        SoundService.stopSound(getContext(), mTxtSound)
        if (isFloating) stopFloating()
    }

    /**
     * Each letter and bubble gets its own endless reversing Y animation downward by 8% of a tile
     * (8 px for side 100). Random 1–2 s delays and durations (1.5–2.5 s for bubbles) keep them out
     * of step. Old animator lists are cleared first.
     */
    private fun startFloating() {
        isBouncing = false
        isFloating = true
        mCharAnimators.clear()
        mBubbleAnimators.clear()

        // Start floating the characters up-down
        for (element in mIds) {
            val id = element
            Logger.log(TAG, "startFloating:: view")
            val view: View? = findViewById<CustomTextView>(id)
            val animator =
                ObjectAnimator.ofFloat(
                    view, View.Y, view!!.y,
                    view.y + (mViewSize * 0.08).toFloat()
                )
            animator.setStartDelay((1000 + Random().nextInt(1000)).toLong())
            animator.setDuration((1000 + Random().nextInt(1000)).toLong())
            animator.setRepeatMode(ValueAnimator.REVERSE)
            animator.setRepeatCount(ValueAnimator.INFINITE)
            animator.start()
            mCharAnimators.add(animator)
        }

        for (bubble in mBubbles) {
            Logger.log(TAG, "startFloating:: bubble")
            val animator =
                ObjectAnimator.ofFloat(
                    bubble, View.Y, bubble.y,
                    bubble.y + (mViewSize * 0.08).toFloat()
                )
            animator.setStartDelay((1000 + Random().nextInt(1000)).toLong())
            animator.setDuration((1500 + Random().nextInt(1000)).toLong())
            animator.setRepeatMode(ValueAnimator.REVERSE)
            animator.setRepeatCount(ValueAnimator.INFINITE)
            animator.start()
            mBubbleAnimators.add(animator)
        }
    }

    /**
     * Cancelling leaves views wherever the animation had moved them; start() restores their
     * positions.
     */
    private fun stopFloating() {
        isFloating = false
        var iterator: Iterator<ObjectAnimator> = mCharAnimators.iterator()
        while (iterator.hasNext()) iterator.next().cancel()

        iterator = mBubbleAnimators.iterator()
        while (iterator.hasNext()) iterator.next().cancel()

        mCharAnimators.clear()
        mBubbleAnimators.clear()
    }

    fun setAnimateTopDelay(delay: Long): LearningTitleAnimView {
        animateTopDelay = delay
        return this
    }

    /**
     * postEnterAnimation is called once, when letters start moving from the centre to the top, and
     * only on the animated path.
     */
    interface EnterAnimationCallback {
        fun postEnterAnimation()
    }

    companion object {
        const val DURATION_BG_TRANSITION: Long = 500L
        /**
         * Enlargement of tiles during the centre layout; ANIMATE_TOP_DELAY is the default pause at
         * the centre before moving up.
         */
        const val SCALING_RATIO: Float = 1.5f
        const val ANIMATE_TOP_DELAY: Long = 1500L
        const val TAG: String = "LearningTitleAnimView"
    }
}

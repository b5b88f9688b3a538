/*
 * Animates a colour change on a view, image view or drawable, applying each interpolated ARGB
 * value in one of four ways chosen by a property-type string. The current colour lives in
 * mStartColor. onAnimationUpdate overwrites it on every frame, and updateEndValue sets it to the
 * end colour, so the next start() begins from wherever the last run or snap left off. Callers set
 * the end colour, duration and listener with chained setters, then call start(). After destroy(),
 * start and updateEndValue return without doing anything.
 */
package com.syvinor.nurseryrhymespro.animation

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

class ColorAnimator : ValueAnimator.AnimatorUpdateListener {

    companion object {
        const val DURATION = 300L

        const val BG_COLOR_FILTER = "bgColorFilter"
        const val COLOR_FILTER = "colorFilter"
        const val BG_COLOR = "backgroundColor"
        const val DRAWABLE_COLOR_FILTER = "drawableColorFilter"

        /**
         * The instance immediately snaps the target to endColor, so calling start() before setting
         * a different end colour returns early because start equals end.
         */
        fun getInstance(
            property: Any?,
            endColor: Int,
            animPropertyType: String,
        ): ColorAnimator {
            return ColorAnimator(property, endColor).apply {
                setAnimProperty(animPropertyType)
                updateEndValue()
            }
        }
    }

    private var mAnimator: ValueAnimator? = null

    private var mProperty: Any? = null

    /**
     * Black is used as the start colour only when the end-colour-only constructor is used and no
     * frame or snap has run yet.
     */
    private var mStartColor: Int? = Color.BLACK

    private var mEndColor: Int? = null

    private var mDuration: Long = DURATION

    private var mPropertyType: String = BG_COLOR

    private var mListener: Animator.AnimatorListener? = null

    /**
     * A null animPropertyType keeps the default BG_COLOR.
     */
    constructor(property: Any?, startColor: Int, endColor: Int, animPropertyType: String? = null) {
        mProperty = property
        setStartColor(startColor)
        setEndColor(endColor)
        setAnimProperty(animPropertyType)
    }

    constructor(property: Any?, endColor: Int, animPropertyType: String? = null) {
        mProperty = property
        setEndColor(endColor)
        setAnimProperty(animPropertyType)
    }

    private fun setAnimProperty(propertyType: String?): ColorAnimator = apply {
        if (propertyType == null) return@apply
        mPropertyType = propertyType
    }

    /**
     * If mProperty is not the type the mode expects, or the type string is unknown, nothing is
     * painted. MULTIPLY tints the image's pixels, while SRC replaces them with the colour.
     */
    private fun updateColor(color: Int?) {
        if (color == null || mProperty == null) return

        when (mPropertyType) {
            BG_COLOR -> {
                (mProperty as? View)?.setBackgroundColor(color)
            }

            COLOR_FILTER -> {
                (mProperty as? ImageView)?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }

            BG_COLOR_FILTER -> {
                (mProperty as? View)
                    ?.background
                    ?.setColorFilter(color, PorterDuff.Mode.SRC)
            }

            DRAWABLE_COLOR_FILTER -> {
                (mProperty as? Drawable)?.setColorFilter(color, PorterDuff.Mode.SRC)
            }
        }
    }

    fun destroy() {
        stop()
        mAnimator = null
        mProperty = null
        mStartColor = null
        mEndColor = null
        mListener = null
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Keeping each frame's value lets a restart after stop() continue from the colour already
        // on screen.
        mStartColor = animation.animatedValue as Int?
        updateColor(mStartColor)
    }

    fun setAnimListener(listener: Animator.AnimatorListener?): ColorAnimator = apply {
        mListener = listener
    }

    fun setDuration(duration: Long): ColorAnimator = apply {
        mDuration = duration
    }

    fun setEndColor(endColor: Int): ColorAnimator = apply {
        mEndColor = endColor
    }

    fun setStartColor(startColor: Int): ColorAnimator = apply {
        mStartColor = startColor
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun start() {
        // The previous animator is cancelled and its listeners removed before a new one is built.
        stop()

        if (mProperty == null) return

        if (mStartColor == null || mEndColor == null) return

        // When the two colours are equal, no animator is created and nothing is repainted.
        if (mStartColor == mEndColor) return

        mAnimator = ValueAnimator.ofInt(mStartColor!!, mEndColor!!)
        // ArgbEvaluator blends each channel separately. Plain ofInt would blend the packed int, so
        // black 0xFF000000 to white 0xFFFFFFFF halfway would give 0xFF800000, a red, instead of a
        // grey.
        mAnimator?.setEvaluator(ArgbEvaluator())
        mAnimator?.addUpdateListener(this@ColorAnimator)

        // The listener is attached to every new animator, and stop() detaches it, so it only hears
        // about the current run.
        mListener?.let {
            mAnimator?.addListener(it)
        }

        mAnimator?.duration = mDuration
        mAnimator?.start()
    }

    fun stop() {
        mAnimator?.cancel()
        mAnimator?.removeAllListeners()
    }

    /**
     * Paints the end colour at once, with no animation, and makes it the new starting point.
     */
    fun updateEndValue() {
        if (mProperty == null) return
        if (mEndColor == null) return
        mStartColor = mEndColor
        updateColor(mEndColor)
    }
}

package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager

/**
 * A tile that answers a tap with its click sound and a short squeeze and bounce; its click
 * listener runs when the bounce ends. While a tile bounces, isAnimating() is true, so screens can
 * ignore other taps meanwhile. With the animation off, the sound plays and the click runs at once.
 */
class AnimatedRelativeLayout : RelativeLayout {

    private var clickSoundRes = 0
    private var isAnimationEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setClickSoundRes(resId: Int) {
        clickSoundRes = resId
    }

    fun setIsAnimationEnabled(enabled: Boolean) {
        isAnimationEnabled = enabled
    }

    override fun performClick(): Boolean {
        if (animating) return true
        if (clickSoundRes != 0) SoundManager.playSound(clickSoundRes)
        if (!isAnimationEnabled) return super.performClick()
        animating = true
        animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction {
            animate().scaleX(1f).scaleY(1f).setDuration(150).withEndAction {
                animating = false
                click()
            }.start()
        }.start()
        return true
    }

    private fun click() = super.performClick()

    companion object {
        private var animating = false

        fun isAnimating() = animating
    }
}

package com.syvinor.nurseryrhymespro.learning.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.syvinor.nurseryrhymespro.learning.customview.LFAImageView
import com.syvinor.nurseryrhymespro.learning.customview.TracingActionView
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

/**
 * The extra motions of the tracing action objects (TracingActionView): bobbing bubbles, a shaking
 * object, a rising object, the plane and the van, the scrolling gates and lane dividers. The
 * endless ones are kept here so the matching stop call can end them.
 */
object AnimationHelper {

    private var objectAnim: ObjectAnimator? = null
    private var parallaxAnim: AnimatorSet? = null
    private val roadAnims = ArrayList<ObjectAnimator>()

    /**
     * Moves the view's y to toY and back, endlessly.
     */
    fun moveToAndFro(view: View, duration: Long, toY: Float) {
        val anim = ObjectAnimator.ofFloat(view, View.Y, view.y, toY).apply {
            this.duration = duration
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!anim.isStarted) anim.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                anim.cancel()
            }
        })
        anim.start()
    }

    /**
     * Rocks the view between -degree and +degree; stopObjectAnim ends an endless shake.
     */
    fun shakeAnimation(view: View, duration: Long, degree: Float, repeatCount: Int, repeatMode: Int) {
        objectAnim?.cancel()
        objectAnim = ObjectAnimator.ofFloat(view, View.ROTATION, -degree, degree).apply {
            this.duration = duration
            this.repeatCount = repeatCount
            this.repeatMode = repeatMode
            start()
        }
    }

    fun stopObjectAnim() {
        objectAnim?.cancel()
        objectAnim = null
    }

    /**
     * Lifts the view by dy while its shadow shrinks, and brings both back. Landing ends the
     * view's looping action, so its last pass finishes the tap.
     */
    fun onclickUpAnimation(view: LFAImageView, shadow: View?, dy: Float) {
        shadow?.animate()?.scaleX(0.6f)?.scaleY(0.6f)?.alpha(0.5f)?.setDuration(1000)?.start()
        view.animate().translationY(dy).setDuration(1000).withEndAction {
            shadow?.animate()?.scaleX(1f)?.scaleY(1f)?.alpha(1f)?.setDuration(1000)?.start()
            view.animate().translationY(0f).setDuration(1000).withEndAction {
                view.getActionAnimController().setLooping(false)
            }.start()
        }.start()
    }

    /**
     * Flies the plane and its shadow by dx and back; then the plane counts as played.
     */
    fun airPlaneAnim(parent: TracingActionView, view: LFAImageView, shadow: View?, dx: Float) {
        shadow?.animate()?.translationX(dx)?.setDuration(1500)?.start()
        view.animate().translationX(dx).translationY(-DeviceConfig.Height * 0.1f).setDuration(1500)
            .withEndAction {
                shadow?.animate()?.translationX(0f)?.setDuration(1500)?.start()
                view.animate().translationX(0f).translationY(0f).setDuration(1500).withEndAction {
                    view.setClickCount(0)
                    view.setAnimating(false)
                    parent.checkClickCount()
                }.start()
            }.start()
    }

    /**
     * Drives the van of activity id off the screen by dx while it moves, brings it back in from
     * the other side and ends its looping action, so its last pass finishes the tap.
     */
    fun mTASFa(view: LFAImageView, dx: Float, id: String) {
        view.animate().translationX(dx).setDuration(2000).setInterpolator(LinearInterpolator())
            .withEndAction {
                view.translationX = (DeviceConfig.Width - view.left).toFloat()
                view.animate().translationX(0f).setDuration(1500).withEndAction {
                    view.getActionAnimController().setLooping(false)
                }.start()
            }.start()
    }

    /**
     * Scrolls both gate views from the right edge out to the left, one half a pass behind the
     * other, until stopParallax.
     */
    fun parallaxRunning(parent: View, first: View?, second: View?, duration: Long, delay: Long) {
        stopParallax()
        val width = parent.width.toFloat().takeIf { it > 0 } ?: DeviceConfig.Width.toFloat()
        val anims = listOfNotNull(first, second).mapIndexed { i, view ->
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, width, -width).apply {
                this.duration = duration
                startDelay = delay + i * duration / 2
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
            }
        }
        parallaxAnim = AnimatorSet().apply {
            playTogether(anims)
            start()
        }
    }

    fun stopParallax() {
        parallaxAnim?.cancel()
        parallaxAnim?.childAnimations?.forEach { ((it as ObjectAnimator).target as? View)?.translationX = 0f }
        parallaxAnim = null
    }

    /**
     * Slides the view's x to toX over and over, until stopRoadAnim leaves it at toX.
     */
    fun playRoadTranslate(view: View, duration: Long, toX: Int) {
        val anim = ObjectAnimator.ofFloat(view, View.X, view.x, toX.toFloat()).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    roadAnims.remove(animation)
                }
            })
        }
        roadAnims.add(anim)
        anim.start()
    }

    fun stopRoadAnim() {
        ArrayList(roadAnims).forEach { it.end() }
        roadAnims.clear()
    }
}

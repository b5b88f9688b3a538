package com.syvinor.nurseryrhymespro.games.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CircleBadgeView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager
import app.layout.AssetImageLoader
import app.layout.LayoutHelper
import app.resources.ViewIds

class MatchingGameFragment {
    /**
     * Runs one matched item through a chained sequence: this listener, then ScaleAnimEndListener,
     * then CenterImageAnimEndListener. All three read fragment.i, so that index must point at the
     * same item until it is advanced near the end of the chain.
     */
    private class ImageAnimEndListener(
        private val fragment: MatchingGameFragment,
        private val leftM: Int,
        private val imageName: String,
        private val leftM2: Int,
        private val topM2: Int
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            if (fragment.centerAnimImg != null)
                fragment.centerAnimImg!!.setVisibility(View.VISIBLE)

            val animatorSet = AnimatorSet()
            // The image starts (width - leftM) pixels below its resting place and slides up to it.
            // For example, with width 1080 and leftM 280 it starts 800 px lower.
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

            // The card flip is posted 400 ms in, while the 500 ms slide and the 800 ms scale are
            // still running. It is skipped if the activity is gone, because loading the animation
            // needs it.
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
            // The listener is attached after start(), but the set runs for 800 ms, so it is still
            // in place when the set ends.
            animatorSet.addListener(ScaleAnimEndListener(fragment, imageName, leftM2, topM2))
        }

        /**
         * A cancelled slide would otherwise leave the game header hidden.
         */
        override fun onAnimationCancel(animation: Animator) {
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

            override fun onAnimationEnd(animation: Animator) {
                (fragment.mTouchedShadowObjectList!![fragment.i] as CircleBadgeView)
                    .clearAnimation()
                // Background music is paused while the item's name audio plays. It resumes only in
                // CenterImageAnimEndListener.onAnimationEnd.
                MusicPlayerManager.getInstance().pauseMusic()
                if (fragment.centerAnimTxt != null)
                    fragment.centerAnimTxt!!.setText(
                        (fragment.mTouchedShadowObjectList!![fragment.i] as CircleBadgeView)
                            .getTag().toString()
                    )
                // The text shown is the badge tag with underscores turned into spaces, so
                // "baby_elephant" becomes "baby elephant".
                if (fragment.centerAnimTxt != null)
                    fragment.centerAnimTxt!!.setText(
                        Regex("_")
                            .replace((fragment.mTouchedShadowObjectList!![fragment.i] as CircleBadgeView)
                                .getTag().toString(), " ")
                    )
                if (fragment.centerAnimTxt != null)
                    fragment.centerAnimTxt!!.setVisibility(View.VISIBLE)
                SoundManager.playSound(
                    AssetImageLoader.getAudioFile(
                        imageName,
                        fragment.gameItems!!.getMAudioPath()!!
                    )
                )

                // The 2000 ms delay leaves the name and its audio on screen before the center
                // image is cleared and moved away.
                fragment.handler!!.postDelayed({
                    if (fragment.centerAnimImg != null)
                        fragment.centerAnimImg!!.clearAnimation()
                    if (fragment.centerAnimTxt != null)
                        fragment.centerAnimTxt!!.text = null
                    if (fragment.centerAnimTxt != null)
                        fragment.centerAnimTxt!!.setVisibility(View.VISIBLE)
                    (fragment.mTouchedShadowObjectList!![fragment.i]
                            as CircleBadgeView).setImageDraw(null)
                    val animatorSet = AnimatorSet()
                    // The top image moves up by half the width and the bottom image moves down by
                    // the full width. With width 1080 that is -540 and +1080.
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

                    // The image is reset to the grid item size before it moves to its slot at
                    // (leftM2, topM2).
                    LayoutHelper.initParams(
                        fragment.centerAnimImg,
                        fragment.mImageWidth, fragment.mImageHeight
                    )
                    SoundManager.playSound(R.raw.a_ting)
                    fragment.centerAnimImg?.animate()?.x(leftM2.toFloat())?.y(topM2.toFloat())
                        ?.setDuration(500)?.setInterpolator(LinearInterpolator())
                        ?.withEndAction {
                        }
                        ?.start()
                    animatorSet.playTogether(translateTop, translateBottom)
                    animatorSet.start()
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

                override fun onAnimationEnd(animation: Animator) {
                    MusicPlayerManager.getInstance().resumeMusic(fragment.context)
                    if (fragment.centerAnimImg != null)
                        fragment.centerAnimImg!!.clearAnimation()
                    if (fragment.centerAnimImg != null)
                        fragment.centerAnimImg!!.visibility = View.VISIBLE

                    val view: ViewGroup = fragment.mViewsRLayout!!
                    // When the layout's child count equals mTotalItems, the round is over. Back is
                    // disabled, window touches are blocked and the stars are computed from the
                    // failed-match count.
                    if (view.childCount == fragment.mTotalItems) {
                        fragment.mBackEnable = false
                        // all items are matched: block touch input on the window
                        fragment.requireActivity().window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        fragment.mNoOfStars = fragment.mStarLogic(fragment.mMatchFailedCount)
                    }
                    // This task runs after the 800 ms task below, so onVerify is cleared only once
                    // i has already advanced.
                    fragment.handler!!.postDelayed({
                        fragment.onVerify = false
                        val completed: View? =
                            fragment.activity?.findViewById(R.id.id_game_completed_img)
                        if (completed != null)
                            completed.visibility = View.VISIBLE
                    }, 1500)

                    fragment.handler!!.postDelayed({
                        // If the activity is gone, i is not advanced and mBackEnable stays as it
                        // was.
                        if (fragment.activity == null) {
                            return@postDelayed
                        }
                        fragment.mBackEnable = true
                        fragment.setTextTranslateAnimation(
                            imageName, fragment.mTouchedShadowObjectList!![fragment.i]
                                    as CircleBadgeView
                        )
                        // i advances only here, after the text animation for the current item has
                        // started.
                        fragment.i = fragment.i + 1
                    }, 800)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        }
    }
}

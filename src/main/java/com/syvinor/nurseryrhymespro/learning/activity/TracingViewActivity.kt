/*
 * Runs one tracing exercise from a list of items passed in the launching intent. The child traces
 * a shape, letter, number or word in a PaintView. The screen then plays spoken audio, shrinks the
 * drawing, shows object pictures or frame animations, and finally adds a TracingActionView with a
 * thumbnail panel for moving to other items. Progress moves through the FlowState values, which
 * onResume reads to restart whichever stage a pause interrupted. The score is kept in rating (0 to
 * 3) and written, with the screenshot id in mId, to the progress database when the user leaves or
 * replays. The chosen item goes back as nextSelPos in the result intent, or another screen is
 * opened when the panel's back arrow is showing.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import listener.TracingListener
import state.AppState
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.layout.NavigationManager
import listener.ItemClickListener
import notification.LocalNotificationHelper
import common.BitmapLoader
import logging.Logger
import app.resources.ViewIds

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.DampedOscillationInterpolator
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.NumbersLayout
import com.syvinor.nurseryrhymespro.learning.customview.OutLineTxtView
import com.syvinor.nurseryrhymespro.learning.customview.PaintView
import com.syvinor.nurseryrhymespro.learning.customview.TracingActionView
import com.syvinor.nurseryrhymespro.learning.fragment.PackListFragment
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActTracingCharObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.model.LearningAnalyticsTempData
import com.syvinor.nurseryrhymespro.learning.util.CircularRevealCompat
import com.syvinor.nurseryrhymespro.learning.util.FrameAnimationController
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils
import com.syvinor.nurseryrhymespro.learning.util.TileBitmapHelper
import com.syvinor.nurseryrhymespro.learning.util.TracingUtilClass
import com.syvinor.nurseryrhymespro.learning.viewmodel.PackWatcherViewModel
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.partical.ParticleEmitter
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.RegexValidator

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.Random

/**
 * Receives callbacks from the PaintView, from the TracingActionView of the final stage, from the
 * thumbnail list and from its own buttons, and every one of them acts on the shared stage fields
 * below.
 */
class TracingViewActivity : AppBaseActivity(), PaintView.CallBack, TracingListener, View.OnClickListener,
    ItemClickListener<Any>, TracingActionView.ActionCallback {
    /**
     * Created only in animateFrameAnimationView, and removed and set to null in clearAnimation.
     * While it is null the panel toggle in callThumbView does nothing. While it is set,
     * animateFrameAnimationView will not build a second one.
     */
    var alphabetLayout: TracingActionView? = null
    /**
     * Set by onPause only when the player was actually playing, so onResume restarts only a sound
     * that the pause interrupted.
     */
    private var audioPaused = false
    /**
     * Marks the second part of the two-part sound chains in the audioPlayer overloads. It is false
     * while the first sound plays and true while the follow-up sound plays. It is cleared again
     * when the chain ends or when onStartAnimation begins a new stage.
     */
    private var characterSoundBoolean = false
    /**
     * Current stage of the exercise; each step sets it before it starts work, so onResume can
     * rerun the step a pause interrupted. START is kept during the entry animation, which onPause
     * therefore leaves running.
     */
    private var flowState: FlowState? = null
    /**
     * Works with isManualTraceStarted to decide which PaintView events are acted on.
     * initializePaintView sets both to true, so the first onManualTraceStart only clears this flag
     * and the first onFinishDrawing only clears the manual flag. Later events get the full
     * handling.
     */
    private var isAutoTraceStarted = false
    /**
     * Latch for onClick: once a button is handled, every later click is ignored until setInit
     * clears the latch for the next item.
     */
    var isButtonClicked = false
    /**
     * Becomes true the first time onAnimationPlayed runs for an item, after the completed event is
     * tracked. It lets image taps toggle the panel and stops the partial-completion reports in
     * onBackPressCall and onPause; resetActivity clears it.
     */
    private var isClickedOnce = false
    /**
     * Read from the bounce_animation extra. Like isNextClicked, it makes setInit drop the drawing
     * in from above instead of scaling it up, and it is cleared when that animation ends.
     */
    private var isDownloadFullScreen = false
    /**
     * True once the final stage has begun, so onPause stops the hand animation and onResume
     * restarts it with setFiveSecAnim.
     */
    private var isHandFrame = false
    private var isManualTraceStarted = false
    /**
     * Set when moving to another item on the same screen. onAnimationPlayed ignores callbacks
     * while this or isResetClicked is set, and setInit uses it to choose the drop-in entry.
     */
    private var isNextClicked = false
    private var isPaused = false
    private var isResetClicked = false
    /**
     * Records that the panel toggle fired while the app was in the background; onResume reposts it
     * at once when no stage needs resuming.
     */
    private var isThumbViewCalledInBg = false
    /**
     * Set by onActivityResult; the next onResume clears it and returns before doing any resume
     * work.
     */
    private var isTimerScreen = false
    /**
     * Set when tracing finishes; onAnimationPlayed turns it into rating 3 once and then clears it.
     */
    private var isTraceActivityCompleted = false
    private var mActId: String? = null
    /**
     * Item being traced; resetActivity replaces it with mTotalList[nextSelPos], which must then be
     * an LActTracingObj.
     */
    private var mActObj: LActTracingObj? = null
    private var mActType: String? = null
    private var mBitmapImage: Bitmap? = null
    private var mDrawLayout: RelativeLayout? = null
    private var mDrawPoints: ArrayList<PointF>? = null
    /**
     * Id returned by the last stored screenshot, also used for the time fields of the progress
     * row. A row is written only when this is positive, and each later screenshot overwrites it.
     */
    private var mId: Long? = null
    /**
     * Tracing image path of the first character object; its parent directory holds the Sounds and
     * Objects folders that every audio and object lookup uses.
     */
    private var mImagePath: String? = null
    var mIsThumbVisible = false
    /**
     * Time of the last accepted image tap; while the panel is visible, taps less than 1000 ms
     * after it are dropped.
     */
    private var mLastAnimatedTime: Long = 0
    /**
     * Time of the last handled click, used for the one-second debounce in onClick.
     */
    private var mLastBackClickMillis: Long = 0
    private var mPackWatchVM: PackWatcherViewModel? = null
    /**
     * Background colours from resources; mRndCol is the random index chosen once in initialize.
     */
    var mRandomColors: IntArray? = null
    var mRndCol = 0
    private var mThumbFragment: PackListFragment? = null
    /**
     * All items of the pack as passed by the launcher, indexed by nextSelPos. Entries may be
     * LearnActivityObj as well as tracing items; the type only changes which click sound is
     * played.
     */
    var mTotalList: ArrayList<Any>? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Index of the current item in mTotalList; it is moved forward or back before leaving and
     * returned in the result intent.
     */
    var nextSelPos = 0
    private var objAnimate: ObjectAnimator? = null
    /**
     * Object label of the first character object; number activities show it as the teach text
     * instead of the name taken from the file.
     */
    private var objectNumTextList: String? = null
    private var rating = 0
    var thumbVisible = false
    private var tracingUtil: TracingUtilClass? = null
    /**
     * Character objects of the current item. Index 0 supplies the image path, fill colour, sprite
     * names and label, so the list must not be empty once setInit runs.
     */
    private var mPackObjList = ArrayList<LActTracingCharObj>()
    /**
     * Queue of object image paths built in onStartAnimation. setObjectImageWidth shows the head
     * and removes it together with the head of soundList, which keeps the two lists aligned by
     * index.
     */
    private val objectAnimList = ArrayList<String>()
    /**
     * Voice file paths matching objectAnimList. It stays empty when the Sounds folder is missing
     * or empty, and the objects are then shown without speech.
     */
    private val soundList = ArrayList<String>()
    /**
     * Holds the blank full-screen bitmap for the tiled background; onDestroy frees it.
     */
    private val jniBitmapHolder = JniBitmapHolder()
    private val objectTextList = ArrayList<String>()
    /**
     * Delay in milliseconds before a tap shows the thumbnail panel.
     */
    val viewDelay = 3000L
    /**
     * Pause in milliseconds before the next object or the panel appears after an animation or a
     * sound.
     */
    private val afterAnimDelay = 1000L
    /**
     * True until the panel first slides up after each start or replay. That first show spins the
     * replay button; later shows slide button_parent in instead.
     */
    private var countforBottomPanel = true
    /**
     * Carries the timed steps of the stage chain; onBackPressCall and onDestroy remove every
     * message on it.
     */
    var handler = Handler()
    /**
     * Used only for the panel toggle, so callThumbView and onRemoveCallBack can cancel it without
     * touching the stage chain.
     */
    var thumbHandler = Handler()
    private var mDrawSet = ArrayList<ArrayList<PointF>>()
    var position = Point()
    var deviceCenterX = DeviceConfig.Width / 2
    var deviceCenterY = DeviceConfig.Height / 2

    /**
     * Advances the object queue after an object's sounds. With objects left, the current image
     * shrinks to nothing over one second while the rating becomes 2 with a screenshot, and at the
     * end setObjectImageWidth shows the next head. With none left, it moves to the final stage.
     */
    private val callNextObject = Runnable {
        if (isFinishing) return@Runnable
        // Stops the endless wobble of the finished object before it shrinks.
        objAnimate?.cancel()
        objAnimate = null

        if (objectAnimList.isNotEmpty()) {
            findViewById<ImageView?>(ViewIds.teachImg)?.apply {
                clearAnimation()
                animate().scaleX(0f).scaleY(0f).setDuration(1000).setInterpolator(null)
                    .withStartAction {
                        rating = 2
                        captureScreen()
                        SoundManager.playSound(R.raw.sfx_trace_complete)
                        this@TracingViewActivity.findViewById<OutLineTxtView?>(ViewIds.teachTxt)
                            ?.animate()
                            ?.alpha(0f)
                            ?.setDuration(1000)
                    }
                    .withEndAction { setObjectImageWidth() }
            }
        } else {
            // Raises the rating to 2 with a screenshot only if the object stage has not already
            // done so.
            if (rating < 2) {
                rating = 2
                captureScreen()
            }
            animateFrameAnimationView(0)
        }
    }
    /**
     * Toggles the thumbnail panel: scaling the final view from 0.7 back to 1.0 hides it, and
     * scaling from 1.0 to 0.7 shows it. In the background it only sets a flag for onResume.
     */
    private val callThumbViewRunnable = Runnable {
        if (!isFinishing && AppState.IsAppInForeground) {
            if (mIsThumbVisible) {
                scaleAlphabetLayout(0.7f, 1.0f)
            } else {
                scaleAlphabetLayout(1.0f, 0.7f)
            }
        } else {
            isThumbViewCalledInBg = true
        }
    }
    /**
     * Reacts to the pack watcher reporting that the item's files were deleted: drops the tracing
     * helper, stops observing and lets NavigationManager set the result.
     */
    private val onFileDeletedObserver = Observer<String> {
        tracingUtil?.clearInstance()
        mPackWatchVM?.mFileData?.removeObservers(this@TracingViewActivity)
        NavigationManager.getInstance().setPackDeleteResult(this@TracingViewActivity)
    }

    enum class FlowState {
        START, IDLE, TRACE_FINISHED, TRACE_ANIM, OBJECT_ANIM, OBJECT_ANIM_START, ALPHABET_ANIM
    }

    /**
     * Taps only act after the item is completed. Hiding a visible panel happens at once, but at
     * most once a second; showing a hidden panel waits viewDelay, 3000 ms.
     */
    override fun onImageClicked(playAudio: Boolean, showThumb: Boolean) {
        if (playAudio) return

        if (isClickedOnce) {
            if (mIsThumbVisible) {
                if (SystemClock.elapsedRealtime() - mLastAnimatedTime < 1000) return
            }

            mLastAnimatedTime = SystemClock.elapsedRealtime()
            callThumbView(if (mIsThumbVisible) 0 else viewDelay)
        }
    }

    override fun fileNotFound() {
        clearAnimation()
        onBackPressCall()
    }

    /**
     * Builds Sounds/<letter>.mp3 from the letter at index and speaks it; for the word CAT, index 1
     * gives Sounds/A.mp3. When the file exists the manual flag is cleared, and audioPlayer(path,
     * index) decides whether the word is complete.
     */
    override fun onSingleLetterFinished(index: Int) {
        val tempDir = File(File(this.mImagePath!!).parentFile, "Sounds")
        val mObjChar = this.mActObj?.tracingObject?.toCharArray()

        if (tempDir.exists()) {
            if (tempDir.listFiles().isNotEmpty()) {
                val parent = File("$tempDir/${mObjChar?.get(index)}.mp3")

                if (parent.toString().isNotEmpty()) {
                    if (File(parent.toString()).exists()) {
                        this.isManualTraceStarted = false
                        audioPlayer(parent.toString(), index)
                    }
                }
            }
        }
    }

    override fun onOneShotStop() {
    }

    /**
     * Cancels any pending panel toggle, whatever the value of fromOneShot.
     */
    override fun onRemoveCallBack(fromOneShot: Boolean) {
        this.thumbHandler.removeCallbacks(callThumbViewRunnable)
    }

    override fun onAutoTraceStart() {
        isAutoTraceStarted = true
    }

    override fun onTracingRestart() {
    }

    /**
     * Ignored once after initializePaintView or onAutoTraceStart, which set isAutoTraceStarted.
     * Otherwise it replays the tracing prompt, ends the demo animation and shows the holder image.
     */
    override fun onManualTraceStart() {
        if (!isAutoTraceStarted) {
            this.isManualTraceStarted = true
            callTraceAudio()

            findViewById<PaintView?>(ViewIds.id_paint_view)?.finishedDemoAnimation()
            findViewById<PaintView?>(ViewIds.id_paint_view)?.setAutoAnimationValues()

            findViewById<PaintView?>(ViewIds.id_paint_view)?.holderImage?.visibility = View.VISIBLE
        } else {
            isAutoTraceStarted = false
        }
    }

    /**
     * Places the thumbnail fragment under the tag testfragment, which releaseFragment looks up to
     * remove it.
     */
    private fun addFragment() {
        if (this.mThumbFragment != null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val replacedTransaction = if (transaction != null) transaction.replace(R.id.thumb_container, this.mThumbFragment!!, "testfragment") else null

            replacedTransaction?.commit()
        }
    }

    /**
     * Runs after the final view's animation. It is skipped while moving to another item or
     * replaying. Otherwise it raises a finished trace to rating 3, tracks completion once per
     * item, and shows the panel after afterAnimDelay if it is hidden.
     */
    override fun onAnimationPlayed() {
        if (!this.isNextClicked && !this.isResetClicked) {
            if (this.isTraceActivityCompleted) {
                this.rating = 3
                this.isTraceActivityCompleted = false
            }
            if (!this.isClickedOnce) {
                // The leading space matters: trackAnalytics compares against ' Completed' and
                // appends the text directly to its category.
                trackAnalytics(" Completed")
                this.isClickedOnce = true
            }
            if (!this.mIsThumbVisible) {
                callThumbView(this.afterAnimDelay)
            }
        }
    }

    /**
     * Starts the final stage by adding a TracingActionView. It does nothing when the screen is
     * finishing, the app is in the background or the view already exists. In those cases flowState
     * keeps its earlier stage so onResume can retry, and a second request from another path is
     * ignored.
     */
    fun animateFrameAnimationView(delay: Long) {
        findViewById<OutLineTxtView>(ViewIds.shapeTxt).visibility = View.GONE
        if (!isFinishing && AppState.IsAppInForeground && this.alphabetLayout == null) {
            this.flowState = FlowState.ALPHABET_ANIM
            this.isHandFrame = true

            // Shapes start at the tracing image width right away and hide the teach layout 100 ms
            // later. Other kinds wait the given delay and use 85% of the screen width, 1632 px on
            // a screen 1920 px wide; they also hide the drawing and the numbers row.
            if (PackUtil.isShapeActivity(
                    this.mActObj?.type,
                    this.mActObj?.tracingType
                )
            ) {
                this.alphabetLayout = TracingActionView(this)
                this.alphabetLayout?.setListener(this)
                findViewById<RelativeLayout>(ViewIds.inner_container).addView(this.alphabetLayout)
                this.alphabetLayout?.mListener = this

                this.alphabetLayout?.apply {
                    val imageWidth = tracingUtil?.imageWidth
                    startAnimation(imageWidth!!, mActObj!!, tracingUtil)
                }

                handler.postDelayed({
                    findViewById<RelativeLayout>(ViewIds.teachlayout).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.learn_back).bringToFront()
                    this.flowState = FlowState.IDLE
                }, 100)
            } else {
                Logger.d("isTracingWordNumberActivity", "cursiveLeterr:animframe::::else")
                this.alphabetLayout = TracingActionView(this)
                this.alphabetLayout?.setListener(this)
                findViewById<RelativeLayout>(ViewIds.inner_container).addView(this.alphabetLayout)
                val animFrame = handler
                val animRunnable = Runnable {
                    alphabetLayout?.mListener = this
                    alphabetLayout?.startAnimation((DeviceConfig.Width * 0.85f).toInt(), mActObj!!, tracingUtil)

                    findViewById<RelativeLayout>(ViewIds.teachlayout).visibility = View.GONE
                    mDrawLayout?.visibility = View.GONE
                    findViewById<NumbersLayout>(ViewIds.numbersLayout).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.learn_back).bringToFront()
                    flowState = FlowState.IDLE
                }

                animFrame.postDelayed(animRunnable, delay)
            }
        }
    }

    /**
     * Plays the tracing prompt. It uses the raw resource audioId, or the file at soundPath when
     * audioId is 0 or the character sound is due. After a resource prompt it plays
     * Sounds/<tracingObject>.mp3 once if present, for example Sounds/B.mp3 for B. When the chain
     * ends, mode 0 starts the PaintView animation and mode 1 calls onFinishDrawing(1). In the
     * background it calls onFinishDrawing(1) without playing anything.
     */
    private fun audioPlayer(audioId: Int, soundPath: String, mode: Int) {
        if (!isFinishing && AppState.IsAppInForeground) {
            releaseMediaPlayer()

            mediaPlayer = if (!characterSoundBoolean && audioId != 0) {
                MediaPlayer.create(this, audioId)
            } else {
                MediaPlayer.create(this, Uri.parse(soundPath))
            }
            mediaPlayer?.start()

            mediaPlayer?.setOnCompletionListener {
                if (isPaused) {
                    return@setOnCompletionListener
                }

                // After the tracing audio, the spoken name of the traced object is played once
                val charSound = if (!characterSoundBoolean && audioId != 0) {
                    File(File(mImagePath!!).parent, "Sounds").toString() + File.separator +
                            mActObj?.tracingObject + ".mp3"
                } else {
                    ""
                }

                if (!characterSoundBoolean && File(charSound).exists()) {
                    characterSoundBoolean = true
                    audioPlayer(audioId, charSound, mode)
                } else {
                    characterSoundBoolean = false
                    if (mode == 0) {
                        findViewById<PaintView>(ViewIds.id_paint_view).setStartAnimating(true)
                        findViewById<PaintView?>(ViewIds.id_paint_view)?.clearHolderAnimation()
                        if (!isAutoTraceStarted) {
                            isManualTraceStarted = true
                        } else {
                            isAutoTraceStarted = false
                        }
                    } else {
                        onFinishDrawing(1)
                    }
                }
            }
            return
        }
        onFinishDrawing(1)
    }

    /**
     * Plays a letter or title sound. An index below zero, as sent with the title sound from
     * onFinishDrawing, goes straight to the colour and scale stage. For word activities, the end
     * of the last letter's sound completes the trace: rating 1, a screenshot, a detached PaintView
     * callback and the bounce in callVoiceText.
     */
    private fun audioPlayer(soundPath: String, letterIndex: Int = 0) {
        if (!isFinishing && AppState.IsAppInForeground) {
            releaseMediaPlayer()

            mediaPlayer = MediaPlayer.create(this, Uri.parse(soundPath))
            mediaPlayer?.start()

            mediaPlayer?.setOnCompletionListener {
                if (isPaused) {
                    return@setOnCompletionListener
                }
                if (letterIndex < 0) {
                    setColorViewScaleAnim()
                    return@setOnCompletionListener
                }
                if (PackUtil.isTracingWordActivity(mActObj!!)) {
                    // The last letter of the word has been spoken
                    if (letterIndex == mActObj?.tracingObject?.toCharArray()?.size!! - 1) {
                        // For the word DOG the size is 3, so only the sound for index 2 reaches
                        // this point.
                        isTraceActivityCompleted = true
                        flowState = FlowState.TRACE_FINISHED
                        rating = 1
                        captureScreen()
                        findViewById<PaintView?>(ViewIds.id_paint_view)?.setCallBack(null)
                        callVoiceText()
                    }
                }
            }
        }
    }

    /**
     * Speaks an object. It plays soundPath first, a Voice_<name>.mp3 file, then the matching
     * Object_<name>.mp3 if it exists, and finally calls callNextMethod. In the second part
     * audioName holds the object file path, which is why charSound picks it while
     * characterSoundBoolean is true.
     */
    private fun audioPlayer(soundPath: String, audioName: String) {
        // Skip playing audio if the activity is finishing or the app is not in the foreground
        if (isFinishing || !AppState.IsAppInForeground) {
            return
        }

        // Release the media player before creating a new one
        releaseMediaPlayer()

        val charSound = if (characterSoundBoolean) audioName else soundPath

        mediaPlayer = MediaPlayer.create(this, Uri.parse(charSound))

        mediaPlayer?.apply {
            start()

            setOnCompletionListener {
                if (isPaused) {
                    return@setOnCompletionListener
                }

                val objSound = if (!characterSoundBoolean) {
                    // For apple, .../Sounds/Voice_apple.mp3 becomes .../Sounds/Object_apple.mp3.
                    soundPath.replace("Voice_$audioName", "Object_$audioName")
                } else {
                    ""
                }

                if (!characterSoundBoolean && (File(objSound).exists())) {
                    characterSoundBoolean = true
                    audioPlayer(soundPath, objSound)
                } else {
                    // Next voice...
                    characterSoundBoolean = false
                    callNextMethod()
                }
            }
        }
    }

    /**
     * Schedules callNextObject after afterAnimDelay, except for shape and linked-object
     * activities, where it does nothing.
     */
    private fun callNextMethod() {
        if (!PackUtil.isShapeActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            ) &&
            !PackUtil.isTracingLinkedObjActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            )
        ) {
            this.handler.postDelayed(this.callNextObject, this.afterAnimDelay)
        }
    }

    /**
     * Acts only once the final view exists and is not animating. Any earlier pending toggle is
     * removed, so at most one is queued.
     */
    fun callThumbView(delay: Long) {
        if (this.alphabetLayout != null && !this.alphabetLayout?.isViewAnimating!!) {
            this.thumbHandler.removeCallbacks(this.callThumbViewRunnable)
            this.thumbHandler.postDelayed(this.callThumbViewRunnable, delay)
        }
    }

    /**
     * Linked-object shapes use the file Sounds/Trace_<object>.mp3 with no resource id, and other
     * kinds use the configured resource. Both use mode 1, so the end of the prompt reaches
     * onFinishDrawing(1).
     */
    private fun callTraceAudio() {
        if (PackUtil.isShapeActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            ) &&
            PackUtil.isTracingLinkedObjActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            )
        ) {
            val file = File(File(this.mImagePath!!).parentFile, "Sounds")
            val sdCard = File(file, "Trace_${this.mActObj?.tracingObject}.mp3").toString()
            audioPlayer(0, sdCard, 1)
        } else {
            audioPlayer(LearnActivityConfig.getTracingAudio(this.mActObj!!).toInt(), "", 1)
        }
    }

    /**
     * Bounces the drawing after tracing ends: squash to 85% height, spring back while rising 30
     * px, then drop back, 500 ms each. If a non-word item has a title voice file, the next stage
     * is left to that sound's completion; otherwise the colour and scale stage starts here unless
     * the screen is paused.
     */
    private fun callVoiceText() {
        val sdCard = File(File(this.mImagePath!!).parent, "Sounds${File.separator}${this.mActObj?.voiceText}.mp3")
        val drawLayout = this.mDrawLayout

        // The pivot sits at height / 1.2, about 83% of the way down. A 600 px high layout scales
        // around y 500, so it squashes towards its lower part.
        this.mDrawLayout?.pivotY = this.mDrawLayout?.height?.div(1.2f)!!
        this.mDrawLayout?.pivotX = this.mDrawLayout?.width?.div(1.2f)!!

        if (drawLayout != null) {
            drawLayout.animate().scaleY(0.85f).setInterpolator(LinearInterpolator()).setDuration(500)
                .withEndAction {
                    drawLayout.animate().scaleY(1.0f).setDuration(500).y(-30.0f)
                        .withEndAction {
                            drawLayout.animate().y(0.0f).setDuration(500)
                                .withEndAction {
                                    if (!this@TracingViewActivity.isPaused &&
                                        (!sdCard.exists() || PackUtil.isTracingWordActivity(this@TracingViewActivity.mActObj!!))) {
                                        setColorViewScaleAnim()
                                    }
                                }.start()
                        }.start()
                }.start()
        }
    }

    /**
     * Captured only in the foreground; the new id replaces mId, so the last screenshot taken is
     * the one saved with the rating.
     */
    private fun captureScreen() {
        if (AppState.IsAppInForeground) {
            this.mId = ProgressReportUtils.storeScreenshot(
                ProgressReportUtils.takescreenshot(this.findViewById<RelativeLayout>(ViewIds.inner_container)),
                0L
            )
        }
    }

    /**
     * Moves the index one step, and only the upper end wraps. With 5 items, next from 4 gives 0,
     * while back from 0 gives -1; the previous arrow is shown only when nextSelPos is above 0.
     */
    private fun checkListSize(isNext: Boolean) {
        this.nextSelPos = if (isNext) this.nextSelPos + 1 else this.nextSelPos - 1

        if (this.nextSelPos > this.mTotalList?.size?.minus(1)!!) {
            this.nextSelPos = 0
        }
    }

    /**
     * With imgClosed true it advances the index with wrap-around, hides the buttons, shrinks a
     * circle over the container and then leaves. With false it grows the circle and then resets
     * the current index on the same screen. Mixed packs leave at once.
     */
    fun circularRevealActivity(imgClosed: Boolean) {
        if (imgClosed) {
            this.nextSelPos++

            if (this.nextSelPos > this.mTotalList?.size?.minus(1)!!) {
                this.nextSelPos = 0
            }
        }

        if (PackUtil.isMixedPack(this.mActType)) {
            onBackPressCall()

        } else {
            if (imgClosed) {
                findViewById<ImageView?>(ViewIds.learn_back)?.visibility = View.GONE
                findViewById<ImageView?>(ViewIds.next_button)?.visibility = View.GONE
                findViewById<ImageView?>(ViewIds.next_button_bg)?.visibility = View.GONE
                findViewById<ImageView?>(ViewIds.reset_button)?.visibility = View.GONE
                findViewById<ImageView?>(ViewIds.reset_replay)?.visibility = View.GONE
            }

            val cX: Int = DeviceConfig.Width / 2
            val cY: Int = DeviceConfig.Height / 2
            // The larger screen side is longer than the half-diagonal, so the circle covers the
            // whole screen: 1920x1080 gives 1920 against about 1101.
            val radius = Math.max(DeviceConfig.Width, DeviceConfig.Height)
            val (startRadius, endRadius) = if (imgClosed) radius to 0 else 0 to radius

            val reveal = CircularRevealCompat.createCircularReveal(
                findViewById<RelativeLayout>(ViewIds.inner_container),
                cX,
                cY,
                startRadius.toFloat(),
                endRadius.toFloat(),
                1
            )

            val ref = WeakReference(reveal)

            ref.get()?.apply {
                val anim = this

                anim.duration = 1500

                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (imgClosed) {
                            onBackPressCall()
                        } else {
                            if (!isFinishing) {
                                resetActivity()
                                ref.get()?.removeListener(this)
                            }
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
            }

            findViewById<RelativeLayout>(ViewIds.container).visibility = View.VISIBLE
            ref.get()?.start()
        }
    }

    /**
     * Removes everything of the final stage. It hides the buttons, slides button_parent left by
     * the width of next_button_bg in 10 ms, and cancels the panel toggle and all view animations.
     * It then removes the final view and sets it to null, so animateFrameAnimationView can build a
     * new one.
     */
    fun clearAnimation() {
        findViewById<ImageView?>(ViewIds.learn_back)?.visibility = View.GONE
        findViewById<ImageView?>(ViewIds.next_button)?.clearAnimation()

        val parent_size = findViewById<ConstraintLayout?>(ViewIds.button_parent)
        val width = -findViewById<ImageView?>(ViewIds.next_button_bg)?.width!!.toFloat()

        ObjectAnimator.ofFloat(parent_size, View.TRANSLATION_X, 0.0f, width)
            .setDuration(10)
            .start()

        findViewById<ImageView?>(ViewIds.next_button)?.visibility = View.GONE
        findViewById<ImageView?>(ViewIds.next_button_bg)?.visibility = View.GONE
        findViewById<ImageView?>(ViewIds.reset_button)?.visibility = View.GONE
        findViewById<ImageView?>(ViewIds.reset_replay)?.clearAnimation()
        findViewById<ImageView?>(ViewIds.reset_replay)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.next_img).visibility = View.GONE
        findViewById<ImageView>(ViewIds.prev_img).visibility = View.GONE

        this.thumbHandler.removeCallbacks(this.callThumbViewRunnable)
        this.mDrawLayout?.animate()?.setInterpolator(null)
        this.mDrawLayout?.animate()?.cancel()
        this.mDrawLayout?.clearAnimation()

        findViewById<ImageView?>(ViewIds.teachImg)?.clearAnimation()
        findViewById<ImageView?>(ViewIds.teachImg)?.animate()?.cancel()
        findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.clearAnimation()
        findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.animate()?.cancel()
        this.alphabetLayout?.clearAnimation()
        this.alphabetLayout?.animate()?.cancel()
        this.alphabetLayout?.clearView()
        this.alphabetLayout?.stopTvView()

        if (this.alphabetLayout != null) {
            findViewById<RelativeLayout>(ViewIds.inner_container).removeView(this.alphabetLayout)
            this.alphabetLayout = null
        }
    }

    /**
     * Saves the current rating with its screenshot id, stops sounds, marks a move and closes with
     * the circular reveal.
     */
    private fun clickNextPrev() {
        if (this.mId != null && this.mId!! > 0) {
            val activityId = this.mActObj?.id ?: ""
            val parentId = this.mActObj?.parentId
            val tracingWord =
                PackUtil.activityTitleAppendQuote(
                    this.mActObj?.type, this.mActObj?.tracingType,
                    this.mActObj?.title
                )
            val progressTime = this.mId.toString()

            ProgressReportUtils.addToDataBase(
                MyActivity(
                    this.mId!!,
                    activityId,
                    parentId,
                    tracingWord,
                    progressTime,
                    this.rating,
                    this.mId!!
                )
            )
        }

        SoundService.stop(this)
        this.alphabetLayout?.stopTvView()
        this.isNextClicked = true
        this.isResetClicked = false

        circularRevealActivity(true)
    }

    /**
     * The arrows are square, with a side of 15% of the screen height, a vertical offset of half of
     * 70% of it, and 2.5% padding. On a 1080 px high screen that is 162 px, 378 px and 27 px.
     */
    private fun enablePrevNext() {
        val with = (DeviceConfig.Height * 0.15).toInt()
        val height = ((DeviceConfig.Height * 0.7).toInt()) / 2
        val with2 = (DeviceConfig.Height * 0.025).toInt()

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.next_img), with, with, 0, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.next_img), with2)

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.prev_img), with, with, 0, height)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.prev_img), with2)

        ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.next_img), true)
        findViewById<ImageView>(ViewIds.next_img).bringToFront()
        val prevImg = findViewById<ImageView>(ViewIds.prev_img)
        prevImg.visibility = if (this.nextSelPos > 0) {
            findViewById<ImageView>(ViewIds.prev_img).bringToFront()
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<ImageView>(ViewIds.next_img).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.prev_img).setOnClickListener(this)
    }

    /**
     * Checked in this order: number 0.5, word 0.7, linked-object shape 0.8; otherwise 0.6 when
     * DeviceRatio is below 1.5 (for example 1.33) and 0.7 when it is not.
     */
    private fun getScaleRatio(): Float {
        if (PackUtil.isNumberActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            )
        ) {
            return 0.5f
        } else if (PackUtil.isTracingWordActivity(this.mActObj!!)) {
            return 0.7f
        } else {
            if (PackUtil.isShapeActivity(
                    this.mActObj?.type,
                    this.mActObj?.tracingType
                ) &&
                PackUtil.isTracingLinkedObjActivity(
                    this.mActObj?.type,
                    this.mActObj?.tracingType
                )
            ) {
                return 0.8f
            }
        }
        return if (DeviceConfig.DeviceRatio < 1.5f) {
            0.6f
        } else {
            0.7f
        }
    }

    /**
     * Reads the item, the list, the position and the entry mode from the intent extras, watches
     * the item's files, picks the background and copies the character objects. It then starts the
     * item with setInit(true) and builds the hidden panel. charObjs must be non-null.
     */
    private fun initialize() {
        this.mActType = intent.getStringExtra("learn_pack_type")
        this.mActId = intent.getStringExtra("learn_pack_id")
        this.mActObj = intent.getSerializableExtra("learn_activity_obj") as LActTracingObj?

        this.mTotalList =
            intent?.getSerializableExtra("learn_activity_objs") as ArrayList<Any>?
        this.nextSelPos = intent.getIntExtra("position", 0)
        this.isDownloadFullScreen = intent.getBooleanExtra("bounce_animation", false)
        Logger.d("Reddy", "list ${this.mTotalList?.size?.toString() ?: "null"}----${this.mTotalList}")

        Logger.d("Reddy", "nextSelPos ${this.nextSelPos} ")

        this.mDrawLayout = findViewById(R.id.draw_layout)
        this.mPackWatchVM =
            ViewModelProviders.of(this).get(PackWatcherViewModel::class.java)
        this.mPackWatchVM?.watch(this.mActObj)?.observe(this, this.onFileDeletedObserver)
        this.mRandomColors = this.resources.getIntArray(R.array.tracing_bg_colors)

        val randomObj = Random()
        this.mRndCol = randomObj.nextInt(this.mRandomColors!!.size)
        findViewById<RelativeLayout>(ViewIds.container)?.setBackgroundColor(this.mRandomColors!![this.mRndCol])

        // Every item except a NUMBER whose object is "2" gets the tiled background, and that one
        // gets a plain colour. Invalid colours fall back to learn_default_bg.
        if (this.mActObj?.type != "NUMBER" || this.mActObj?.tracingObject != "2") {
            val bitmapWidth = Bitmap.createBitmap(
                DeviceConfig.Width, DeviceConfig.Height, Bitmap.Config.ARGB_8888
            )

            // The local bitmap is recycled right after storeBitmap, so only the value from
            // bitmapAndFree is passed on.
            this.jniBitmapHolder.storeBitmap(bitmapWidth)
            bitmapWidth.recycle()

            findViewById<ImageView?>(ViewIds.bg)?.background = TileBitmapHelper.tiles2(
                5,
                this,
                RegexValidator.INSTANCE.returnValidColor(
                    this.mActObj?.bgColor,
                    ContextCompat.getColor(this, R.color.learn_default_bg)
                ),
                this.jniBitmapHolder.bitmapAndFree,
                R.drawable.tracing_tile_mask
            )

        } else {
            findViewById<ImageView?>(ViewIds.bg)?.setBackgroundColor(
                RegexValidator.INSTANCE.returnValidColor(
                    this.mActObj?.bgColor,
                    ContextCompat.getColor(this, R.color.learn_default_bg)
                )
            )
        }

        this.mPackObjList.addAll(this.mActObj?.charObjs!!)

        setBackBtn()
        findViewById<ImageView?>(ViewIds.learn_back)?.setOnClickListener(this)
        findViewById<ImageView?>(ViewIds.next_button_bg)?.setOnClickListener(this)
        findViewById<ImageView?>(ViewIds.reset_button)?.setOnClickListener(this)

        setInit(true)
        setThumbAdapter()
    }

    /**
     * Prepares the PaintView for the current item and passes it the character objects' points.
     * Both trace flags are set so the first start and finish events after loading are absorbed.
     */
    private fun initializePaintView() {
        this.isAutoTraceStarted = true
        this.isManualTraceStarted = true

        findViewById<PaintView?>(ViewIds.id_paint_view)?.setIsAutoAnimating(false)
        findViewById<PaintView?>(ViewIds.id_paint_view)?.SetCursiveDemo(false)
        findViewById<PaintView?>(ViewIds.id_paint_view)
            ?.setWidthHeight(DeviceConfig.Width, DeviceConfig.Height)
        findViewById<PaintView?>(ViewIds.id_paint_view)?.holderImage?.visibility = View.VISIBLE

        if (PackUtil.isTracingLinkedObjActivity(this.mActObj?.type, this.mActObj?.tracingType)) {
            findViewById<PaintView?>(ViewIds.id_paint_view)?.setLinkedObject1(true)
        }
        if (PackUtil.isCursiveAlphabetActivity(this.mActObj?.type, this.mActObj?.tracingType)) {
            findViewById<PaintView?>(ViewIds.id_paint_view)?.setCursiveLetter1(true)
            findViewById<PaintView?>(ViewIds.id_paint_view)?.setObj(this.mActObj!!)
        }

        findViewById<PaintView?>(ViewIds.id_paint_view)?.getPointsFromActivity(
            this.mPackObjList,
            true,
            this.tracingUtil!!
        )
    }

    /**
     * Looks at the following item only to pick the sound: a LearnActivityObj gives the click
     * sound, and any other item or the end of the list gives the select sound. It then advances
     * with wrap-around, asks for a plain result and leaves.
     */
    private fun nextClickFunction() {
        val obj =   if (!this.mTotalList.isNullOrEmpty() && this.nextSelPos + 1 <= (this.mTotalList?.size ?: 0) - 1) {
                        this.mTotalList?.get(this.nextSelPos + 1)
                    } else {
                        null
                    }

        if (obj is LearnActivityObj) {
            SoundManager.playSound(R.raw.sfx_click)
        } else {
            SoundManager.playSound(R.raw.sfx_select)
        }

        checkListSize(true)
        this.thumbVisible = false

        clearAnimation()

        onBackPressCall()
    }

    /**
     * Shared exit path. It reports partial completion if tracing finished before completion was
     * reached, and takes a screenshot of an idle screen rated 1 or lower. It saves the progress
     * row, stops timers, audio, the watcher and the PaintView, then returns a result or opens the
     * next screen in setNextImg.
     */
    fun onBackPressCall() {
        releaseFragment()

        ViewVisibilityUtils.showInvisibleView(findViewById<FrameLayout?>(ViewIds.thumb_container), false)

        if (!this.isClickedOnce) {
            if (findViewById<PaintView?>(ViewIds.id_paint_view)?.isTracingFinished() == true) {
                PreferenceData.getInstance().removeKey("learn_analytics_temp_obj")
                trackAnalytics("Partially Completed")
            }
        }

        if (this.flowState === FlowState.IDLE && this.rating <= 1) {
            captureScreen()
        }

        if (this.mId != null && this.mId!! > 0) {
            val activityId = this.mActObj?.id ?: ""
            val parentId = this.mActObj?.parentId
            val tracingWord = PackUtil.activityTitleAppendQuote(this.mActObj?.type, this.mActObj?.tracingType, this.mActObj?.title)

            val progressTime = this.mId.toString()
            val id = this.mId!!.toLong()
            val tracingTimeStamp = this.mId!!.toLong()

            ProgressReportUtils.addToDataBase(MyActivity(id, activityId, parentId, tracingWord, progressTime, this.rating, tracingTimeStamp))
        }

        this.handler.removeCallbacks(this.callNextObject)
        this.handler.removeCallbacksAndMessages(null)
        // Marks the screen as stopped so the onPause that follows does not store temporary
        // partial-completion data.
        AppState.isActivityStopped = true
        releaseMediaPlayer()
        this.mPackWatchVM?.stop()
        this.tracingUtil?.clearInstance()
        findViewById<PaintView?>(ViewIds.id_paint_view)?.setCallBack(null)
        findViewById<PaintView>(ViewIds.id_paint_view).clearHolderAnimation()
        findViewById<PaintView>(ViewIds.id_paint_view).stopHandAnimTimer()
        setNextImg()
    }

    /**
     * Removes the panel fragment only while the panel counts as visible.
     */
    fun releaseFragment() {
        if (mIsThumbVisible && this.mThumbFragment != null) {
            val findFragmentByTag = this.supportFragmentManager.findFragmentByTag("testfragment")

            if (findFragmentByTag != null) {
                val fragmentTran = this.supportFragmentManager.beginTransaction()
                fragmentTran?.remove(findFragmentByTag)?.commit()
            }
        }
    }

    /**
     * Stops, resets and releases the current player and clears the field, so each new sound gets a
     * fresh player.
     */
    private fun releaseMediaPlayer() {
        if (this.mediaPlayer != null) {
            try {
                if (this.mediaPlayer?.isPlaying == true) {
                    this.mediaPlayer?.stop()
                }
                this.mediaPlayer?.reset()
                this.mediaPlayer?.release()
                this.mediaPlayer = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Loads the item at nextSelPos into the same screen. It restores the drawing's position, alpha
     * and scale, clears the queues and character views, and restarts through setInit(false), which
     * tracks a replay. After a move the drawing is placed above the screen for the drop-in, and
     * the background becomes a plain colour.
     */
    fun resetActivity() {
        this.mDrawLayout?.x = 0.0f
        this.mDrawLayout?.y = 0.0f
        this.mDrawLayout?.alpha = 1.0f
        this.mDrawLayout?.scaleX = 1.0f
        this.mDrawLayout?.scaleY = 1.0f
        this.isClickedOnce = false

        this.mDrawLayout?.visibility = View.VISIBLE
        findViewById<ImageView?>(ViewIds.learn_back)?.visibility = View.VISIBLE
        findViewById<CustomTextView?>(ViewIds.teachTxt)?.text = ""
        findViewById<RelativeLayout>(ViewIds.id_character_parent).removeAllViews()

        this.mPackObjList.clear()
        this.soundList.clear()
        this.objectAnimList.clear()

        this.mActObj = this.mTotalList!![this.nextSelPos] as LActTracingObj
        this.mPackObjList.addAll(this.mActObj?.charObjs!!)

        if (this.isNextClicked) {
            this.mDrawLayout?.y = -DeviceConfig.Height.toFloat()
            findViewById<ImageView?>(ViewIds.bg)?.setBackgroundColor(
                RegexValidator.INSTANCE.returnValidColor(
                    this.mActObj?.bgColor,
                    ContextCompat.getColor(this, R.color.learn_default_bg)
                )
            )
        }

        findViewById<PaintView?>(ViewIds.id_paint_view)?.resetPaintView()
        setInit(false)
        setBackCloseParams()
        this.mIsThumbVisible = false

        releaseFragment()
        ViewVisibilityUtils.showInvisibleView(findViewById<FrameLayout?>(ViewIds.thumb_container), false)
    }

    /**
     * Scales the final view around its top centre (relative pivot 0.5, 0) over 700 ms and keeps
     * the result. Starting from 1.0 shows the panel with arrows, replay buttons and a back arrow.
     * Any other start hides it and shows the next buttons and the close icon. The panel slides by
     * 70% of the screen height over 800 ms.
     */
    private fun scaleAlphabetLayout(from: Float, to: Float) {
        var animatorThumb: Animation = ScaleAnimation(from, to, from, to, 1, 0.5f, 1, 0.0f)
            animatorThumb.fillAfter = true
            animatorThumb.duration = 700
            Logger.d("scaleAlphabetLayout", "alphabets")
            alphabetLayout?.startAnimation(animatorThumb)
            val set = AnimatorSet()
            if (from == 1.0f) {
                // Marked visible right away, while hiding clears the mark only when the slide
                // ends, so taps during either slide see the panel as visible.
                this.mIsThumbVisible = true

                ViewVisibilityUtils.showHideView(findViewById<FrameLayout?>(ViewIds.thumb_container), true)
                addFragment()
                alphabetLayout?.setHalfScreen(true)

                if (this.nextSelPos > 0) {
                    ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.prev_img), true)
                    findViewById<ImageView>(ViewIds.prev_img).bringToFront()
                }

                ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.next_img), true)
                findViewById<ImageView>(ViewIds.next_img).bringToFront()

                ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.reset_button), true)
                ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.reset_replay), true)
                setBackArrowParams()

                // The first show after a start or replay spins the replay button; later shows
                // slide button_parent back from its hidden offset.
                if (this.countforBottomPanel) {
                    set.play(
                        ObjectAnimator.ofFloat(
                            findViewById<FrameLayout?>(ViewIds.thumb_container),
                            View.TRANSLATION_Y,
                            (DeviceConfig.Height * 0.7).toFloat(),
                            0.0f
                        )
                    ).with(
                        ObjectAnimator.ofFloat(
                            findViewById<ImageView?>(ViewIds.reset_replay),
                            View.ROTATION,
                            0.0f,
                            360.0f
                        ).setDuration(1000)
                    )
                } else {
                    set.play(
                        ObjectAnimator.ofFloat(
                            findViewById<FrameLayout?>(ViewIds.thumb_container),
                            View.TRANSLATION_Y,
                            (DeviceConfig.Height * 0.7).toFloat(),
                            0.0f
                        )
                    ).with(
                        ObjectAnimator.ofFloat(
                            findViewById<ConstraintLayout?>(ViewIds.button_parent),
                            View.TRANSLATION_X,
                            -findViewById<ImageView?>(ViewIds.next_button_bg)?.width!!.toFloat(),
                            0.0f
                        )
                    )
                }
                this.countforBottomPanel = false
            } else {
                ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.prev_img), false)
                ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.next_img), false)

                ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.next_button), true)
                ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.next_button_bg), true)
                findViewById<ImageView>(ViewIds.next_button_bg).bringToFront()
                findViewById<ImageView>(ViewIds.next_button).bringToFront()

                setBackCloseParams()
                set.play(
                    ObjectAnimator.ofFloat(
                        findViewById<FrameLayout?>(ViewIds.thumb_container),
                        View.TRANSLATION_Y,
                        0.0f,
                        (DeviceConfig.Height * 0.7).toFloat()
                    )
                ).with(
                    ObjectAnimator.ofFloat(
                        findViewById<ConstraintLayout?>(ViewIds.button_parent),
                        View.TRANSLATION_X,
                        0.0f,
                        -findViewById<ImageView?>(ViewIds.next_button_bg)?.width!!.toFloat()
                    )
                )
            }
            set.duration = 800
            set.start()
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (from != 1.0f) {
                        releaseFragment()
                        mIsThumbVisible = false
                        alphabetLayout?.setHalfScreen(false)
                    }
                }
            })
    }

    /**
     * With thumbVisible true, leaving opens the other screen instead of returning a result.
     */
    private fun setBackArrowParams() {
        this.thumbVisible = true
        setbackParams()
        findViewById<ImageView>(ViewIds.learn_back).setImageResource(R.drawable.header_back_btn)
    }

    private fun setBackBtn() {
        setBackCloseParams()
        val with = (LayoutHelper.iconSize() * 1.5f).toInt()
        LayoutHelper.initParams(findViewById<ImageView?>(ViewIds.next_button_bg), with, with)
        LayoutHelper.padding(findViewById<ImageView?>(ViewIds.next_button_bg), (with.toFloat() * 0.12f).toInt())
        LayoutHelper.initParams(findViewById<ImageView?>(ViewIds.next_button), with, with)
        LayoutHelper.padding(findViewById<ImageView?>(ViewIds.next_button), (with.toFloat() * 0.2f).toInt())
        LayoutHelper.initParams(findViewById<ImageView?>(ViewIds.reset_button), with, with)
        LayoutHelper.padding(findViewById<ImageView?>(ViewIds.reset_button), (with.toFloat() * 0.12f).toInt())
        LayoutHelper.initParams(findViewById<ImageView?>(ViewIds.reset_replay), with, with)
        LayoutHelper.padding(findViewById<ImageView?>(ViewIds.reset_replay), (with.toFloat() * 0.12f).toInt())
        LayoutHelper.initParams(findViewById<ConstraintLayout?>(ViewIds.button_parent), 0, 0, 0, 0, -with)
    }

    /**
     * With thumbVisible false, leaving returns the index as the result.
     */
    private fun setBackCloseParams() {
        this.thumbVisible = false
        setbackParams()
        findViewById<ImageView>(ViewIds.learn_back).setImageResource(R.drawable.close_btn_round)
    }

    /**
     * Linked-object shapes use the linked-object effect and every other kind uses the colour-scale
     * sound; shapeAnimation follows in all cases.
     */
    private fun setColorViewScaleAnim() {
        if (PackUtil.isShapeActivity(this.mActObj?.type, this.mActObj?.tracingType)) {
            if (PackUtil.isTracingLinkedObjActivity(this.mActObj?.type, this.mActObj?.tracingType)) {
                SoundManager.playSound(R.raw.sfx_linked_object)
            } else {
                SoundService.playSound(this, R.raw.sfx_color_scale)
            }
        } else {
            SoundService.playSound(this, R.raw.sfx_color_scale)
        }
        shapeAnimation()
    }

   /**
    * Starts an item. It tracks Initiated or Replay, resets the click latch and the rating, and
    * sizes the word image and, for shapes, the label. The drawing then drops in with a damped
    * bounce after a move or download, or scales up from nothing in 300 ms. When that ends the
    * state is IDLE, the PaintView is loaded, the prompt plays and a screenshot follows 10 ms
    * later.
    */
   private fun setInit(isInitClicked: Boolean) {
        trackAnalytics(if (isInitClicked) "Initiated" else "Replay")

        this.isButtonClicked = false

        if (this.isNextClicked || this.isDownloadFullScreen) {
            this.mDrawLayout?.y = -DeviceConfig.Height.toFloat()
        }

        this.rating = 0
        this.mImagePath = this.mPackObjList[0].tracingDrawablePath
        this.tracingUtil = TracingUtilClass.getInstance()
        this.tracingUtil?.setWordImageWidth(
            this.mActObj!!,
            findViewById<RelativeLayout>(R.id.id_character_parent),
            this,
            DeviceConfig.Height,
            DeviceConfig.Width
        )

        var objectLabelText: OutLineTxtView? = null
        // The label width is half the screen width; on a screen 1920 px wide that gives 960 px,
        // with text of 115.2 px and a height of 144 px.
        val width = (DeviceConfig.Width * 0.5).toInt()

        if (PackUtil.isShapeActivity(this.mActObj?.type, this.mActObj?.tracingType)) {
            findViewById<OutLineTxtView>(ViewIds.shapeTxt).visibility = View.VISIBLE
            objectLabelText = findViewById(ViewIds.shapeTxt)

            objectLabelText!!.text = this.mActObj?.tracingObject?.uppercase(Locale.ROOT)
            objectLabelText.typeMethod(this.mActObj!!)

            findViewById<OutLineTxtView?>(ViewIds.shapeTxt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 0.12).toFloat())
            findViewById<OutLineTxtView?>(ViewIds.shapeTxt)?.setWidthHeight(width, (width * 0.15).toInt())

            if (ActiveUserType.getLocaleLanguage() != null && ActiveUserType.getLocaleLanguage() == "ta") {
                findViewById<OutLineTxtView?>(ViewIds.shapeTxt)?.setTypeface(
                    ResourcesCompat.getFont(this, R.font.title_font),
                    Typeface.BOLD
                )

            } else {
                findViewById<OutLineTxtView?>(ViewIds.shapeTxt)?.setTypeface(
                    ResourcesCompat.getFont(this, R.font.title_font),
                    Typeface.NORMAL
                )
            }
        }
        findViewById<PaintView?>(ViewIds.id_paint_view)?.setCallBack(this)
        this.flowState = FlowState.START

        if (this.isNextClicked || this.isDownloadFullScreen) {
            this.mDrawLayout?.animate()?.setInterpolator(
                DampedOscillationInterpolator(
                    0.2, 8.0
                )
            )?.y(0.0f)?.setDuration(1000)?.withEndAction {
                    this.flowState = FlowState.IDLE
                    initializePaintView()
                    callTraceAudio()
                    this.isNextClicked = false
                    this.isDownloadFullScreen = false
                    this.handler.postDelayed({ captureScreen() }, 10)
                }?.start()

        } else {
            this.mDrawLayout?.scaleX = 0.0f
            this.mDrawLayout?.scaleY = 0.0f
            this.mDrawLayout?.post {
                this.mDrawLayout?.animate()?.scaleX(1.0f)?.scaleY(1.0f)
                    ?.setDuration(300)?.withEndAction {
                        this.flowState = FlowState.IDLE
                        this.handler.postDelayed({
                            initializePaintView()
                            callTraceAudio()
                            this.isResetClicked = false
                        }, 1)
                        this.handler.postDelayed({ captureScreen() }, 10)
                    }
                    ?.start()
            }
        }
    }

    /**
     * -1 is Activity.RESULT_OK. finish is posted 10 ms later.
     */
    private fun setNextImg() {
        if (!this.thumbVisible) {
            val data = Intent()
            data.putExtra("position", this.nextSelPos)
            setResult(-1, data)
        } else {
            startActivity(Intent(this, LearnChildActivity2::class.java))
        }

        this.handler.postDelayed({ finish() }, 10)
    }
    /**
     * Finishes a shape item using the PNG frames in <learning dir>/<id>/Sprite1/Appearance. With
     * frames, it fades the drawing out and fades the first frame in with particles and rating 2.
     * It grows the frame to 110% over 2.5 s, then plays the frames at 40 ms each and moves to the
     * final stage when they end. Without frames, it fades the drawing out and goes straight to the
     * final stage.
     */
    private fun setObjectForShapes() {

        this.flowState = FlowState.OBJECT_ANIM
        val appearanceDir = File(
            LearnActivityConfig.getLearningDir(this).absolutePath + File.separator + this.mActObj?.id + File.separator + "Sprite1" + File.separator + "Appearance")
        if (appearanceDir.exists() && !appearanceDir.listFiles()?.isEmpty()!!) {
            if (appearanceDir.list()?.count { it.contains("png") }!! >= 1) {
                if (findViewById<RelativeLayout>(ViewIds.teachlayout).visibility == View.GONE) {
                    LayoutHelper.setRelativeLayoutParams(findViewById<RelativeLayout>(ViewIds.teachlayout), DeviceConfig.Width, DeviceConfig.Height, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT)
                    LayoutHelper.removeRule(findViewById<ImageView>(ViewIds.teachImg), RelativeLayout.CENTER_IN_PARENT)
                    // This reads the second directory entry, or the first image when there is no
                    // second entry. The image height keeps that frame's aspect ratio: imageWidth 800
                    // and a 400x300 frame give a height of 600.
                    val pair = BitmapLoader.decodeDimensions(File(appearanceDir, appearanceDir.list()?.let { names -> names.getOrNull(1) ?: names.first { it.contains("png") } }).absolutePath)
                    // The left margin centres the image: a 1920 px screen and an 800 px image give
                    // 560 px.
                    LayoutHelper.setRelativeLayoutParams(
                        findViewById<ImageView>(ViewIds.teachImg),
                        tracingUtil?.imageWidth!!,
                        ((tracingUtil?.imageWidth!!.toFloat() / pair.first.toInt()) * pair.second.toFloat()).toInt(),
                        (DeviceConfig.Width - tracingUtil?.imageWidth!!) / 2,
                        0,
                        0,
                        0,
                        RelativeLayout.CENTER_VERTICAL
                    )
                    ViewVisibilityUtils.showHideView(findViewById<RelativeLayout>(ViewIds.teachlayout), true)
                    ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.teachImg), true)
                    findViewById<ImageView?>(ViewIds.teachImg)?.alpha = 0.0f
                }
                this.mDrawLayout?.animate()?.alpha(0.0f)?.setDuration(500)?.withStartAction {
                        val shapeFrame = FrameAnimationController()
                        shapeFrame.init(findViewById<ImageView>(ViewIds.teachImg), 0)
                        // Frames are played in the order of the number in their file names
                        appearanceDir.list()?.sortedBy { name -> name.filter { it.isDigit() }.toIntOrNull() }?.forEach {
                                if (it.contains("png")) {
                                    shapeFrame.addFrame(
                                        File(appearanceDir, it).absolutePath,
                                        40
                                    )
                                }
                            }
                        shapeFrame.drawInitialFrame()
                        findViewById<ImageView?>(ViewIds.teachImg)
                            ?.animate()
                            ?.alpha(1f)
                            ?.setDuration(1000)
                            ?.withEndAction {
                                setParticles(R.id.particle_container)
                                rating = 2
                                captureScreen()
                                findViewById<ImageView?>(ViewIds.teachImg)?.animate()
                                    ?.setStartDelay(0)?.scaleX(1.1f)?.scaleY(1.1f)?.setDuration(2500)
                                    ?.withStartAction {
                                        SoundService.playSound(this@TracingViewActivity, R.raw.sfx_color_scale)
                                    }
                                    ?.withEndAction {
                                        findViewById<OutLineTxtView>(ViewIds.shapeTxt).visibility = View.GONE
                                        findViewById<ImageView?>(ViewIds.teachImg)?.animate()?.setStartDelay(0)?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(200)?.start()
                                        shapeFrame.start()
                                    }
                                    ?.start()
                                shapeFrame.setOnAnimationListener(object : FrameAnimationController.AnimationListener {
                                    override fun onAnimationComplete() {
                                        animateFrameAnimationView(0)
                                    }

                                    override fun onAnimationFrameChanged(frameNumber: Int) {}
                                })
                            }
                    }
            } else {
                this.mDrawLayout?.animate()?.alpha(0.0f)?.setDuration(500)?.withEndAction {
                    animateFrameAnimationView(0) }
            }
        } else {
            this.mDrawLayout?.animate()?.alpha(0.0f)?.setDuration(500)?.withEndAction {
                animateFrameAnimationView(0) }
        }
    }

    /**
     * Shows the head of the object queue. The first object sets up the right half of the screen
     * for the image and the label. Each object wobbles endlessly by 2 degrees and gets its label
     * from the file name. Non-number kinds pop in, remove themselves from the queue, then play
     * their voice or move on; number kinds only set the label, and the NumbersLayout listener
     * drives the rest.
     */
    @SuppressLint("DefaultLocale")
    private fun setObjectImageWidth() {
        if (isFinishing || !AppState.IsAppInForeground) {
            return
        }

        // Set before anything else, so after a pause here onResume shows the same head again.
        this.flowState = FlowState.OBJECT_ANIM_START
        releaseMediaPlayer()

        // With nothing queued, the final stage starts after 100 ms.
        if (this.objectAnimList.isEmpty()) {
            animateFrameAnimationView(100)
        } else {
            val token = this.objectAnimList[0]
            val set = if (!this.soundList.isEmpty()) this.soundList[0] else ""

            this.mBitmapImage = BitmapFactory.decodeFile(token)
            findViewById<ImageView?>(ViewIds.teachImg)?.setImageBitmap(this.mBitmapImage)

            if (findViewById<RelativeLayout>(ViewIds.teachlayout).visibility == View.GONE) {
                val width = (DeviceConfig.Width * 0.5).toInt()

                LayoutHelper.setRelativeLayoutParams(findViewById<RelativeLayout>(ViewIds.teachlayout), width, DeviceConfig.Height, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_END)
                LayoutHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(ViewIds.teachImg),
                    (DeviceConfig.Width * 0.4f).toInt(),
                    (DeviceConfig.Height * 0.65f).toInt(),
                    0,
                    0,
                    0,
                    0,
                    RelativeLayout.CENTER_IN_PARENT
                )

                if (PackUtil.isNumberActivity(
                        this.mActObj?.type,
                        this.mActObj?.tracingType
                    )
                ) {
                    LayoutHelper.initParams(
                        findViewById<OutLineTxtView>(ViewIds.teachTxt),
                        width,
                        (width * 0.5).toInt(),
                        (width * 0.4).toInt(),
                        0
                    )
                }
                if (PackUtil.isTracingWordNumberActivity(
                        this.mActObj?.type,
                        this.mActObj?.tracingType
                    )
                ) {
                    LayoutHelper.initParams(
                        findViewById<OutLineTxtView>(ViewIds.teachTxt),
                        width,
                        (width * 0.5).toInt(),
                        (width * 0.4).toInt(),
                        0
                    )
                } else {
                    LayoutHelper.setRelativeParams(
                        findViewById<OutLineTxtView>(ViewIds.teachTxt),
                        width,
                        (width * 0.2).toInt()
                    )
                }

                findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width * 0.14).toFloat())
                findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.setWidthHeight(width, (width * 0.2).toInt())

                if (ActiveUserType.getLocaleLanguage() != null && ActiveUserType.getLocaleLanguage() == "ta") {
                    findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.setTypeface(
                        ResourcesCompat.getFont(this, R.font.title_font),
                        Typeface.BOLD
                    )
                } else {
                    findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.setTypeface(
                        ResourcesCompat.getFont(this, R.font.title_font),
                        Typeface.NORMAL
                    )
                }
                ViewVisibilityUtils.showHideView(findViewById<RelativeLayout>(ViewIds.teachlayout), true)

                if (PackUtil.isTracingWordActivity(this.mActObj!!) &&
                    PackUtil.isTracingLinkedObjActivity(this.mActObj!!)
                ) {
                    ViewVisibilityUtils.showHideView(findViewById<OutLineTxtView>(ViewIds.teachTxt), false)
                }

                ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.teachImg), true)
                findViewById<ImageView?>(ViewIds.teachImg)?.scaleX = 0.0f
                findViewById<ImageView?>(ViewIds.teachImg)?.scaleY = 0.0f
            }

            this.objAnimate = null

            this.objAnimate = ObjectAnimator.ofFloat(
                findViewById<ImageView?>(ViewIds.teachImg),
                View.ROTATION,
                -2.0f,
                2.0f
            )
            this.objAnimate?.setDuration(1000)
            this.objAnimate?.repeatCount = -1
            this.objAnimate?.repeatMode = ObjectAnimator.REVERSE
            this.objAnimate?.startDelay = 10
            this.objAnimate?.start()

            // The label comes from the file name: /.../Objects/apple.png gives apple.
            val audioName = token.substring(token.lastIndexOf('/') + 1)
                .replace(".png", "")
            var objTxt = audioName

            if (this.mActObj?.tracingType == "LOWERCASE") {
                objTxt = objTxt.lowercase(Locale.getDefault())
            }

            Logger.d("isNumberActivity", "numberClr")

            findViewById<OutLineTxtView>(ViewIds.teachTxt).typeMethod(this.mActObj!!)
            // Highlights where the traced object appears in the label: apple with the tracing
            // object a gives index 0, and no match gives -1.
            findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.setFillColor(
                RegexValidator.INSTANCE.returnValidColor(
                    this.mPackObjList[0].tracingColor,
                    -1
                ),
                objTxt.indexOf(this.mActObj?.tracingObject ?: ""),
                this.mActObj?.tracingObject!!
            )

            if (!PackUtil.isNumberActivity(
                    this.mActObj?.type,
                    this.mActObj?.tracingType
                )
                && !PackUtil.isTracingWordNumberActivity(
                    this.mActObj?.type,
                    this.mActObj?.tracingType
                )
            ) {
                findViewById<ImageView?>(ViewIds.teachImg)?.animate()?.scaleX(1.0f)?.scaleY(1.0f)
                    ?.setDuration(1200)?.setInterpolator(
                        DampedOscillationInterpolator(0.2, 5.0)
                    )?.withStartAction {
                        SoundManager.playSound(R.raw.sfx_linked_object)
                        findViewById<OutLineTxtView>(ViewIds.teachTxt).text = objTxt
                        findViewById<OutLineTxtView?>(ViewIds.teachTxt)?.animate()?.alpha(1.0f)
                            ?.setDuration(1200)
                    }?.withEndAction {
                        // Both heads are removed before the sound plays, so a resume continues
                        // with the next object.
                        if (!this.objectAnimList.isEmpty()) {
                            this.objectAnimList.removeAt(0)
                        }
                        if (!this.soundList.isEmpty()) {
                            this.soundList.removeAt(0)
                        }

                        // Without a voice file for this object, the next step is queued directly.
                        if (set.isNotEmpty() && File(set).exists()) {
                            audioPlayer(set, audioName)
                        } else {
                            callNextMethod()
                        }
                    }?.start()
            } else if (this.objectNumTextList!!.isNotEmpty()) {
                objTxt = this.objectNumTextList as String
                findViewById<OutLineTxtView>(ViewIds.teachTxt).text = objTxt
            }
        }
    }

    /**
     * Emits star particles from the PaintView centre into the given container. Large screens get a
     * speed of 0.4 to 0.6 and a 1600 ms fade; others get 0.2 to 0.4 and 500 ms.
     */
    private fun setParticles(id: Int) {
        val particalEmit: ParticleEmitter

        if (DeviceConfig.DeviceScreenSize == "large") {
            particalEmit = ParticleEmitter(
                this,
                200,
                BitmapFactory.decodeResource(
                    this.resources,
                    R.drawable.particle_star
                ),
                1800L,
                id,
                2
            )
            particalEmit.setScaleRange(0.2f, 0.8f)
            particalEmit.setSpeedRange(0.4f, 0.6f)
            particalEmit.setRotationSpeedRange(90.0f, 180.0f)
            particalEmit.emit(
                findViewById<PaintView?>(ViewIds.id_paint_view)?.width!! / 2,
                findViewById<PaintView?>(ViewIds.id_paint_view)?.height!! / 2,
                100,
                1800
            )
            particalEmit.setFadeOut(1600L, AccelerateInterpolator())
        } else {
            particalEmit = ParticleEmitter(
                this,
                200,
                BitmapFactory.decodeResource(
                    this.resources,
                    R.drawable.particle_star
                ),
                1800L,
                id,
                2
            )
            particalEmit.setScaleRange(0.2f, 0.8f)
            particalEmit.setSpeedRange(0.2f, 0.4f)
            particalEmit.setRotationSpeedRange(90.0f, 180.0f)
            particalEmit.emit(
                findViewById<PaintView?>(ViewIds.id_paint_view)?.width!! / 2,
                findViewById<PaintView?>(ViewIds.id_paint_view)?.height!! / 2,
                100,
                1800
            )
            particalEmit.setFadeOut(500L, AccelerateInterpolator())
        }
    }

    /**
     * Built once. The fragment gets the whole list and the current index. The container is 30% of
     * the screen high and placed a full screen height below, out of sight until
     * scaleAlphabetLayout slides it in.
     */
    private fun setThumbAdapter() {
        if (this.mThumbFragment == null) {
            this.mThumbFragment = PackListFragment.getInstance(
                this.mActType,
                this.nextSelPos,
                this.mTotalList,
                this.mTotalList?.size ?: 0,
                "fn_learning"
            )
            LayoutHelper.initParams(
                findViewById<FrameLayout?>(ViewIds.thumb_container),
                0,
                (DeviceConfig.Height * 0.3f).toInt()
            )
            enablePrevNext()
            ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.prev_img), false)
            ViewVisibilityUtils.showHideView(findViewById<ImageView?>(ViewIds.next_img), false)

            findViewById<FrameLayout?>(ViewIds.thumb_container)?.translationY = DeviceConfig.Height.toFloat()
        }
    }

    private fun setbackParams() {
        LayoutHelper.backBtnParams(findViewById<ImageView>(ViewIds.learn_back))
    }

    /**
     * Runs after the trace sound. Shapes go to setObjectForShapes; other kinds get particles and
     * shrink around their centre to getScaleRatio over 3 s before onStartAnimation. A pause stops
     * the chain, and onResume reruns onStartAnimation from TRACE_ANIM.
     */
    private fun shapeAnimation() {
        if (!AppState.IsAppInForeground) return

        this.flowState = FlowState.TRACE_ANIM
        this.mDrawLayout?.pivotY = (this.mDrawLayout?.height!! / 2).toFloat()
        this.mDrawLayout?.pivotX = (this.mDrawLayout?.width!! / 2).toFloat()

        if (PackUtil.isShapeActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            )
        ) {
            setObjectForShapes()
        } else {
            setParticles(R.id.inner_container)
            val scaleRatio = getScaleRatio()
            this.mDrawLayout?.animate()?.scaleX(scaleRatio)?.scaleY(scaleRatio)?.setDuration(3000)
                ?.withEndAction {
                    if (!isPaused) {
                        onStartAnimation()
                    }
                }?.start()
        }
    }

    /**
     * Sends Learning_Activities with the category Activity Tracing followed by the given text.
     * Replay goes to the progress report as Initiated. Only Initiated, Partially Completed and '
     * Completed' update the report, and those need parentId, id and uniqueId to be set.
     */
    private fun trackAnalytics(str: String) {
            var finalName = str
        AnalyticsTracker.getInstance()
            .setEventName("Learning_Activities")
            .setId(this.mActObj?.id)
            .setCategory("Activity Tracing$str")
            .setVariant(this.mActObj?.parentId)
            .startTracking()

        finalName = if (str == "Replay") "Initiated" else str
        if (finalName == "Initiated" || str == "Partially Completed" || finalName == " Completed") {
            ProgressReportScheduler.updateProgressReport(
                this,
                this.mActObj?.parentId!!,
                this.mActObj?.id!!,
                this.mActObj?.uniqueId!!,
                finalName
            )
        }
    }

    /**
     * Sets isTimerScreen for request 20199, unless the result is 20184 and the user has no
     * subscription.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (20184 != resultCode || ActiveUserType.isSubscribedUser()) {
            if (20199 == requestCode) {
                this.isTimerScreen = true
            }
        }
    }

    override fun onBackPressed() {
        SoundManager.playSound(R.raw.sfx_close)
        onBackPressCall()
    }

    /**
     * Ignores clicks within 1000 ms of the last handled one, and all clicks after one was handled
     * for this item. Back and previous fall through to tear down and leave. Next goes through
     * nextClickFunction. Replay saves the progress row and restarts the same item on this screen.
     */
    override fun onClick(v: View?) {
        if (SystemClock.elapsedRealtime() - this.mLastBackClickMillis > 1000 && !this.isButtonClicked) {
            this.mLastBackClickMillis = SystemClock.elapsedRealtime()
            this.isButtonClicked = true
            this.alphabetLayout?.isButtonClicked = true

            when (v?.id) {
                R.id.learn_back -> {
                    SoundManager.playSound(R.raw.sfx_close)
                }

                R.id.next_button, R.id.next_button_bg, R.id.next_img -> {
                    nextClickFunction()
                    return
                }

                R.id.reset_button, R.id.reset_replay -> {
                    SoundManager.playSound(R.raw.sfx_click)

                    if (this.mId != null && this.mId!! > 0) {
                        val activityId = this.mActObj?.id ?: ""
                        val parentId = this.mActObj?.parentId
                        val tracingWord = PackUtil.activityTitleAppendQuote(
                            this.mActObj?.type,
                            this.mActObj?.tracingType,
                            this.mActObj?.title
                        )
                        val progressTime = this.mId.toString()
                        val id = this.mId!!.toLong()
                        val tracingTimeStamp = this.mId!!.toLong()

                        ProgressReportUtils.addToDataBase(
                            MyActivity(
                                id,
                                activityId,
                                parentId,
                                tracingWord,
                                progressTime,
                                this.rating,
                                tracingTimeStamp
                            )
                        )
                    }

                    SoundService.stop(this)
                    this.isResetClicked = true
                    this.isNextClicked = false
                    this.isDownloadFullScreen = false
                    clearAnimation()
                    // Makes the next panel show spin the replay button again.
                    this.countforBottomPanel = true
                    resetActivity()
                    return
                }

                R.id.prev_img -> {
                    // Looks at the previous item only to pick the sound, as nextClickFunction does
                    // for the next one.
                    val obj = if (!this.mTotalList.isNullOrEmpty() && this.nextSelPos > 0 && this.nextSelPos - 1 <= (this.mTotalList?.size ?: 0) - 1) {
                            this.mTotalList?.get(this.nextSelPos - 1)

                        } else {
                            null
                        }

                    if (obj is LearnActivityObj) {
                        SoundManager.playSound(R.raw.sfx_click)
                    } else {
                        SoundManager.playSound(R.raw.sfx_select)
                    }

                    checkListSize(false)
                    this.thumbVisible = false
                }

                else -> {
                    return
                }
            }
            clearAnimation()
            onBackPressCall()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set Content View
        setContentView(R.layout.activity_tracing_view)
        initialize()
    }

    /**
     * Frees the native bitmap and clears all pending steps, the PaintView bitmap and the watcher.
     */
    override fun onDestroy() {
        this.jniBitmapHolder.freeBitmap()
        this.handler.removeCallbacks(this.callNextObject)
        this.handler.removeCallbacksAndMessages(null)
        findViewById<PaintView>(ViewIds.id_paint_view).clearBitmap()
        findViewById<PaintView>(ViewIds.id_paint_view).removeAllViews()

        this.mPackWatchVM?.mFileData?.removeObservers(this)
        this.mPackWatchVM?.stop()
        this.mPackWatchVM = null
        super.onDestroy()
    }

    /**
     * Handles a finished drawing; the prompt chain also calls it with 1. If the manual flag is
     * set, it only records rating 1 when the PaintView reports tracing finished, then clears the
     * flag. Otherwise a word with letter sounds speaks its last letter, which completes through
     * audioPlayer. Any other item finishes here: rating 1, a screenshot, the finished sound
     * followed by its title voice, and the bounce.
     */
    override fun onFinishDrawing(i: Int) {
        if (!this.isManualTraceStarted) {
            val tempDir = File(File(this.mImagePath!!).parentFile, "Sounds")

            if (PackUtil.isTracingWordActivity(this.mActObj!!) &&
                tempDir.exists() && tempDir.listFiles().isNotEmpty()
            ) {
                // For DOG this speaks index 2, Sounds/G.mp3.
                onSingleLetterFinished(this.mActObj?.tracingObject?.toCharArray()?.size!! - 1)
                return
            }

            this.isTraceActivityCompleted = true
            this.flowState = FlowState.TRACE_FINISHED

            MediaPlayer.create(this, R.raw.sfx_trace_finished)?.apply {
                setOnCompletionListener { mp ->
                    mp.release()

                    val titleSound = File(File(mImagePath!!).parentFile, "Sounds${File.separator}${mActObj?.voiceText}.mp3")

                    if (titleSound.exists()) {
                        if (!PackUtil.isTracingWordActivity(mActObj!!)) {
                            // Index -1 makes the end of the title sound start the colour and scale
                            // stage.
                            audioPlayer(titleSound.toString(), -1)
                        }
                    }
                }

                start()
            }

            this.rating = 1

            captureScreen()
            findViewById<PaintView?>(ViewIds.id_paint_view)?.setCallBack(null)
            callVoiceText()
        } else {
            if (findViewById<PaintView>(ViewIds.id_paint_view).isTracingFinished()) {
                this.rating = 1
            }
            this.isManualTraceStarted = false
        }
    }

    /**
     * Choosing a thumbnail jumps to that index and returns it as the result.
     */
    override fun onItemClick(pos: Int, nextSelPos: Int, t: Any) {
        this.thumbVisible = false
        this.nextSelPos = nextSelPos

        clearAnimation()
        onBackPressCall()
    }

    /**
     * Pauses audio, sounds and the final view's animations, and cancels the drawing's animation
     * except during the entry. If tracing finished but completion was not reached and the screen
     * is not leaving, it stores temporary partial-completion data as JSON, which onResume deletes.
     */
    override fun onPause() {
        super.onPause()
        this.isPaused = true

        try {
            if (this.mediaPlayer!!.isPlaying) {
                this.audioPaused = true
                this.mediaPlayer?.pause()
            }
        } catch (e: Exception) {
            Logger.e("TracingViewActivity", "execption in backpressed")
        }

        SoundService.stop(this)

        if (this.isHandFrame) {
            this.alphabetLayout?.removeHandAnimation()
        }
        this.alphabetLayout?.pauseTvView()

        // Stop the draw layout's running animation
        if (this.flowState !== FlowState.START) {
            this.mDrawLayout?.animate()?.cancel()
        }

        findViewById<ImageView>(ViewIds.teachImg).clearAnimation()
        findViewById<ImageView>(ViewIds.teachImg).animate().cancel()

        if (!this.isClickedOnce) {
            if (findViewById<PaintView?>(ViewIds.id_paint_view)?.isTracingFinished() == true) {
                if (!AppState.isActivityStopped) {
                    PreferenceData.getInstance().setStringData(
                        "learn_analytics_temp_obj",
                        Gson().toJson(
                            LearningAnalyticsTempData(
                                this.mActObj?.parentId,
                                this.mActObj?.id,
                                this.mActObj?.uniqueId, "Partially Completed"
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Resumes the interrupted stage from flowState. TRACE_ANIM reruns the move to the side and
     * TRACE_FINISHED reruns the colour and scale stage. The object states show the current queue
     * head or, for linked-object shapes, go to the final stage, and ALPHABET_ANIM retries the
     * final view. In any other state, a panel toggle missed in the background runs now.
     */
    override fun onResume() {
        AppState.IsStartBgMusic = false
        super.onResume()
        if (this.isTimerScreen) {
            this.isTimerScreen = false
            return
        }
        this.isPaused = false

        try {
            if (this.audioPaused) {
                this.audioPaused = false
                this.mediaPlayer?.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (AppState.IsAppInForeground && this.isHandFrame) {
            this.alphabetLayout?.setFiveSecAnim(6000L)
        }

        this.alphabetLayout?.resumeTvView()

        when (this.flowState) {
            FlowState.TRACE_ANIM -> onStartAnimation()
            FlowState.TRACE_FINISHED -> setColorViewScaleAnim()
            FlowState.OBJECT_ANIM_START -> {
                this.rating = 2
                setObjectImageWidth()
            }

            FlowState.OBJECT_ANIM -> {
                this.rating = 2

                if (!PackUtil.isShapeActivity(
                        this.mActObj?.type,
                        this.mActObj?.tracingType
                    )
                ) {
                    setObjectImageWidth()
                } else if (!PackUtil.isTracingLinkedObjActivity(
                        this.mActObj?.type,
                        this.mActObj?.tracingType
                    )
                ) {
                    setObjectImageWidth()
                } else {
                    animateFrameAnimationView(0)
                }
            }

            FlowState.ALPHABET_ANIM -> animateFrameAnimationView(0)
            else -> {
                if (this.isThumbViewCalledInBg) {
                    this.isThumbViewCalledInBg = false
                    callThumbView(0)
                }
            }
        }

        // Plays a pending notification video once, clearing its id before the call.
        runOnUiThread {
            Logger.d("LearnThumbAdapter", "Home Screen OnResume ConstantData.isAppLaunching1 ")
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.d("LearnThumbAdapter", "Home Screen OnResume ConstantData.isAppLaunching2 ")
                val video_id = AppState.LocalNotificationVideoId
                AppState.LocalNotificationVideoId = null

                LocalNotificationHelper.getInstance().LocalVideoNotifyPlayVideo(
                    video_id!!,
                    false
                )
            }
        }

        // Removes the temporary data onPause may have stored, so it exists only while this screen
        // is not resumed.
        PreferenceData.getInstance().removeKey("learn_analytics_temp_obj")
    }

    override fun onStart() {
        super.onStart()
        AppState.isActivityStopped = false
    }

    /**
     * Moves the shrunk drawing aside and starts the object stage. Number kinds lift it by 20% of
     * the height and show the numbers row with its voice; other kinds slide it left. The object
     * and voice queues are then built from the first character's sprites. The queue starts if it
     * has entries; otherwise the final stage starts after 500 ms.
     */
    private fun onStartAnimation() {
        if (isFinishing || !AppState.IsAppInForeground) return

        this.flowState = FlowState.OBJECT_ANIM
        this.characterSoundBoolean = false

        val scaleRatio = getScaleRatio()

        // Snaps to the target scale when a pause cut the 3 s shrink short.
        if (this.mDrawLayout?.scaleX!! > scaleRatio) {
            this.mDrawLayout?.scaleX = scaleRatio
            this.mDrawLayout?.scaleY = scaleRatio
        }

        if (PackUtil.isNumberActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            )
            || PackUtil.isTracingWordNumberActivity(
                this.mActObj?.type,
                this.mActObj?.tracingType
            )
        ) {
            Logger.d(
                "isTracingWordNumberActivity",
                PackUtil.isNumberActivity(
                    this.mActObj?.type,
                    this.mActObj?.tracingType
                ).toString()
            )
            this.mDrawLayout?.animate()
                ?.setInterpolator(DampedOscillationInterpolator(0.2, 9.0))
                ?.y((-(DeviceConfig.Height * 0.2)).toFloat())?.setDuration(1000)
                ?.start()

            val numberObject =
                File(File(
                    this.mImagePath!!).parentFile,
                    "Objects"
                )
            var numObjPath: String? = null

            // Keeps the last PNG that the folder listing returns.
            numberObject.list()?.forEach {
                if (it.endsWith(".png")) {
                    numObjPath = "$numberObject/$it"
                }
            }

            if (!AppUtils.isNullOrEmpty(numObjPath)) {
                findViewById<NumbersLayout>(ViewIds.numbersLayout).visibility = View.VISIBLE

                // The numbers row fills the lower half of the screen, starting at 55% of the
                // height.
                LayoutHelper.setRelativeLayoutParams(
                    findViewById<NumbersLayout>(ViewIds.numbersLayout),
                    DeviceConfig.Width,
                    (DeviceConfig.Height * 0.5).toInt(),
                    0,
                    (DeviceConfig.Height * 0.55).toInt()
                )

                val voiceParentFolder = File(File(this.mImagePath!!).parentFile, "Sounds")

                SoundService.playSound(this@TracingViewActivity, R.raw.sfx_linked_object)

                val numberOfSprite = mPackObjList[0].sprites?.firstOrNull()

                Logger.d("NUmbers", "spritesCount:$numberOfSprite")

                // The row count is the first sprite name read as a number, or 1 when that name is
                // missing or not numeric.
                findViewById<NumbersLayout>(ViewIds.numbersLayout).addRows(
                    numObjPath!!,
                    numberOfSprite?.toIntOrNull() ?: 1,
                    this@TracingViewActivity
                )

                if (voiceParentFolder.exists() && voiceParentFolder.listFiles().isNotEmpty()) {
                    // For sprite 5 the file is Sounds/Voice_5.mp3, played after one second.
                    val voiceFileName = "$voiceParentFolder/Voice_$numberOfSprite.mp3"

                    if (voiceFileName.isNotEmpty() && File(voiceFileName).exists()) {
                        this.handler.postDelayed({ audioPlayer(voiceFileName) }, 1000)
                    }
                }

                // On the numbers path, after the rows animate: rating 2, a screenshot, and the
                // final stage after 500 ms. A second request for the final stage is ignored once
                // its view exists.
                findViewById<NumbersLayout>(ViewIds.numbersLayout).setListener(object : NumbersLayout.AnimationEndListener {
                    override fun onAnimationEnd() {
                        rating = 2

                        captureScreen()
                        animateFrameAnimationView(500)
                    }
                })
            }
        } else {
            Logger.d("isTracingWordNumberActivity", "else")
            // Slides left by a tenth of the width plus a share of mTempLeft: a width of 1920 px,
            // mTempLeft 200 and factor 0.45 give x -282.
            this.mDrawLayout?.animate()
                ?.setInterpolator(DampedOscillationInterpolator(0.2, 9.0))
                ?.x(
                    -(DeviceConfig.Width * 0.2f / 2 +
                            tracingUtil?.mTempLeft!!.toFloat() *
                            if (DeviceConfig.DeviceRatio < 1.5f) {
                                if (PackUtil.isTracingWordActivity(this.mActObj!!)) {
                                    0.8f
                                } else {
                                    0.45f
                                }
                            } else {
                                0.45f
                            }
                            )
                )?.setDuration(2000)?.start()
        }
        val numberObjFolder =
            File(File(this.mImagePath!!).parentFile, "Objects")

        // Only sprites whose PNG exists in Objects are queued.
        mPackObjList[0].sprites?.forEach {
            if (numberObjFolder.list()?.isNotEmpty() == true) {
                if (numberObjFolder.list()?.contains("$it.png") == true) {
                    objectAnimList.add("$numberObjFolder/$it.png")
                }
            }
        }

        objectNumTextList = mPackObjList[0].objectLabel

        val voiceParentFolder = File(File(this.mImagePath!!).parentFile, "Sounds")

        objectAnimList.forEach {
            if (voiceParentFolder.exists() && voiceParentFolder.listFiles().isNotEmpty()) {
                // Paths are added whether or not the voice file exists; setObjectImageWidth checks
                // before playing.
                soundList.add("$voiceParentFolder/Voice_${File(it).name.replace(".png", "")}.mp3")
            }
        }

        if (objectAnimList.isNotEmpty()) {
            setObjectImageWidth()

        } else {
            animateFrameAnimationView(500)
        }
    }
}

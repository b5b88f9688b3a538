/*
 * Lets the user pick an app time limit of 1 to 120 minutes and start, change or stop a countdown
 * run by AppTimerService, then hands the choice back to the calling screen as an activity result
 * and finishes. The activity binds to the service in onStart and listens for local tick and
 * completion broadcasts until onStop. The seek bar, the plus/minus listeners and the starting mode
 * are set up only once the service connects. The screen is a three-mode state machine held in
 * mCurrMode, and currTimeInMinutes is the one value shared by the seek bar, the big number, the
 * result extras and the saved last-timer preference.
 */
package com.syvinor.nurseryrhymespro.timer

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.LearningHeaderView
import com.syvinor.nurseryrhymespro.service.AppTimerService
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import logging.Logger
import common.ShapeDrawableFactory
import listener.ButtonClickListener
import app.ui.ResourceManager
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.resources.ViewIds

/**
 * One object serves as listener for the two action buttons, the seek bar, the plus/minus image
 * clicks and the header back button.
 */
class AppTimerActivity : AppBaseActivity(), ButtonClickListener,
    SeekBar.OnSeekBarChangeListener, View.OnClickListener, LearningHeaderView.BackButtonListener {
    /**
     * Bound service, null until the connection arrives and again after an unexpected disconnect;
     * each read goes through ?. and falls back to local state.
     */
    private var mAppTimerService: AppTimerService? = null
    private var mAppTimerServiceBound = false
    private var mCurrMode = MODE_START_TIMER
    /**
     * Starts at 30 and is replaced in initUI by the service's value or the saved last timer. The
     * seek bar clamp in onProgressChanged and the plus/minus handlers keep it within 1..120 for
     * user input.
     */
    private var currTimeInMinutes = 30
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are only handled while the
     * screen is visible.
     */
    private val mTimerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            Logger.log(
                TAG,
                "onReceive:: " + intent?.action
            )
            when (intent?.action) {
                "syvinor.TIME_COMPLETE" -> {
                    // A finished countdown puts the screen back in pick mode, showing the minutes
                    // last started rather than zero.
                    mCurrMode = MODE_START_TIMER
                    currTimeInMinutes = PreferenceData.getInstance()
                        .getData("com.syvinor.app_last_timer_set")
                    updateUI()
                }

                "syvinor.TIME_TICK" -> {
                    // A missing extra or key gives 0. Only the seek bar is moved here; the number
                    // and label follow through onProgressChanged, which the seek bar calls when
                    // its value changes.
                    currTimeInMinutes = intent.extras?.getInt("syvinor.param.TIME_MINUTES")?:0
                    Logger.log(
                        TAG,
                        "onReceive:: ACTION_TIMER_TICK:: $currTimeInMinutes"
                    )
                    updateProgress()
                }
            }
        }
    }
    private val mAppTimerServiceConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName?,
            service: IBinder?
        ) {
            Logger.log(TAG, "onServiceConnected")
            // The cast assumes the service returns its LocalBinder; a null binder leaves the
            // screen without listeners.
            val binder = service as AppTimerService.LocalBinder?
            if (binder != null) {
                mAppTimerServiceBound = true
                mAppTimerService = binder.service
                /** ***************** To display data on Layout ********************* */
                initUI()
            }
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            Logger.log(TAG, "onServiceDisconnected")
            // The system calls this only when the service is lost unexpectedly, so onStop clears
            // the bound flag itself after unbinding.
            mAppTimerServiceBound = false
            mAppTimerService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_timer)
        // Gives the shared circled background layout a transparent fill on this screen.
        findViewById<CircledBgLayout>(ViewIds.id_bg)
            .settingDefaultBg(
                this,
                ContextCompat.getColor(
                    this,
                    R.color.transparent
                )
            )
        // Sizing needs only the screen metrics, so it runs here; values and listeners wait for the
        // service connection.
        init()
    }

    override fun onStart() {
        super.onStart()
        Logger.log(
            TAG,
            "onStart"
        )

        // For binding our service
        val intent =
            Intent(this, AppTimerService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
        // arrives later, so the panel is not interactive at first.
        bindService(
            intent,
            mAppTimerServiceConn,
            BIND_AUTO_CREATE
        )

        // Registering our receiver
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(
                mTimerReceiver,
                IntentFilter().apply {
                    addAction("syvinor.TIME_TICK")
                    addAction("syvinor.TIME_COMPLETE")
                }
            )
    }

    override fun onStop() {
        super.onStop()
        Logger.log(
            TAG,
            "onStop"
        )

        // Unbinding from our service
        unbindService(mAppTimerServiceConn)
        // Cleared by hand because unbinding does not trigger onServiceDisconnected.
        mAppTimerServiceBound = false

        // unregister our receiver
        LocalBroadcastManager.getInstance(applicationContext)
            .unregisterReceiver(mTimerReceiver)
    }

    override fun onBackPressed() {
        // Play back press sound
        SoundService.playSound(this, R.raw.neutral_click)
        // The base class finishes the activity; any result already set by onBackButtonClicked is
        // delivered with it.
        super.onBackPressed()
    }

    /**
     * Stop button: in STOP mode it stops the timer and finishes with a stop result; in CHANGE mode
     * it acts as cancel, returning to STOP mode. Start button: in START or CHANGE mode it saves
     * and starts the timer and finishes; in STOP mode it opens CHANGE mode. Only paths that stay
     * on screen reach updateUI at the end.
     */
    override fun onButtonClick(id: Int) {
        if (id == findViewById<CustomButtonView>(ViewIds.stop__btn).id) {
            // Stop or cancel button is clicked
            SoundManager.playSound(R.raw.select_confirm)
            if (mCurrMode == MODE_STOP_TIMER) {
                mCurrMode = MODE_START_TIMER
                AppTimerService.Companion.stopTimer(this@AppTimerActivity)
                setTimerStoppedResult()
                return
            } else if (mCurrMode == MODE_CHANGE_TIMER) {
                mCurrMode = MODE_STOP_TIMER
                // Cancelling drops the picked value: the service's currMillis replaces
                // currTimeInMinutes, or the picked value is kept when no service is bound.
                val millis =
                    mAppTimerService?.currMillis ?: currTimeInMinutes
                currTimeInMinutes = millis
            } else return
        } else if (id == findViewById<CustomButtonView>(ViewIds.start_btn).id) {
            // Play, change or continue button is clicked
            SoundManager.playSound(R.raw.select_confirm)
            // Fresh start and change use the same startTimer call; only the result action returned
            // to the caller differs.
            if (mCurrMode == MODE_START_TIMER || mCurrMode == MODE_CHANGE_TIMER) {
                // Updating our last timer preference
                PreferenceData.getInstance()
                    .setData(
                        "com.syvinor.app_last_timer_set",
                        currTimeInMinutes
                    )

                // Starting our app timer
                AppTimerService.Companion.startTimer(
                    this@AppTimerActivity,
                    currTimeInMinutes
                )
                // Logs the chosen minutes as the event id for both a start and a change.
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action")
                    .setId(currTimeInMinutes.toString()).setCategory("Set App Time Limit")
                    .startTracking()
                if (mCurrMode == MODE_START_TIMER) setTimerStartedResult() else setTimerChangedResult()
                return
            } else {
                // Pressing the main button while a timer runs only reveals the picker and the
                // cancel button; nothing is sent to the service yet.
                mCurrMode = MODE_CHANGE_TIMER
            }
        } else return
        updateUI()
    }

    /**
     * Sizes the timer panel from screen size. Example: width 1000 gives panelWidth 750 and
     * panelHeight 435, so the header row is 87, buttons row 130 and the middle area 218, which
     * makes plus/minus 65 square, the progress row 505 by 72, and the action button 78 high (ratio
     * at most 1.5) by 179 wide.
     */
    private fun init() {
        val headerHeight = LayoutHelper.headerHeight()
        val contentHeight = DeviceConfig.Height - headerHeight
        var panelWidth = (DeviceConfig.Width * 0.75f).toInt()
        var panelHeight =
            (0.58 * panelWidth).toInt()
        // A panel taller than 90% of the area below the header is cut to 85%; with 400 available,
        // 435 exceeds 360 and becomes 340.
        if (panelHeight > 0.9f * contentHeight) panelHeight =
            (0.85f * contentHeight).toInt()
        val bgImg = ResourceManager.helper.getDrawable(
            this,
            R.drawable.timer_btns_bg
        )
        // Corner radius follows the background drawable's own height; a missing drawable gives a
        // radius of 0 and square corners.
        val bgImgRadius =
            (bgImg?.intrinsicHeight ?: 0) * 0.16f

        val panelLytX = 0
        // Centres the panel vertically in the space below the header.
        val panelLytY =
            headerHeight + (contentHeight - panelHeight) / 2

        val headerHeight1 =
            (panelHeight * 0.2f).toInt()
        val headerPadding =
            (0.01 * panelWidth).toInt()

        val btnHeight =
            (panelHeight * 0.30).toInt()

        // Middle area is what remains after the header and button rows, half of panelHeight given
        // the 0.2 and 0.30 factors.
        val btnViewHeight =
            panelHeight - headerHeight1 - btnHeight

        val miniBtnWidth =
            (btnViewHeight * 0.3f).toInt()
        // Wide enough for a half-panel seek bar plus one mini button on each side.
        val progressWidth =
            (0.5f * panelWidth).toInt() + miniBtnWidth * 2
        val progressHeight =
            (btnViewHeight / 3f).toInt()

        val btnWidth: Int
        // Taller screens (ratio above 1.5) get action buttons filling 75% of the button row
        // instead of 60%.
        val clickBtnHeight =
            if (DeviceConfig.DeviceRatio <= 1.5) (btnHeight * 0.6f).toInt() else (btnHeight * 0.75f).toInt()

        // Fixed width-to-height ratio of 2.295 for the action buttons.
        btnWidth =
            (clickBtnHeight * 2.295f).toInt()

        // Setting panel lyt layout params
        LayoutHelper.initParams(
            findViewById(ViewIds.timer_panel_lyt),
            panelWidth,
            panelHeight,
            panelLytX,
            panelLytY
        )

        // Setting header layout params
        LayoutHelper.initParams(
            findViewById(ViewIds.timer_panel_header_txt),
            panelWidth,
            headerHeight1,
            headerPadding,
            0,
            headerPadding
        )

        // Setting timer txt layout params
        LayoutHelper.initParams(
            findViewById(ViewIds.timer_txt_layout),
            panelWidth,
            (btnViewHeight / 2f).toInt(),
            0,
            headerHeight1
        )

        // Setting timer progress layout params
        LayoutHelper.initParams(
            findViewById(ViewIds.timer_progress_lyt),
            progressWidth,
            progressHeight,
            0,
            headerHeight1 + (btnViewHeight / 2f).toInt()
        )

        // Setting progressbar params
        LayoutHelper.initParams(
            findViewById(ViewIds.timer_seekbar),
            (panelWidth / 2f).toInt(),
            0
        )

        // Setting timer btns layout params
        LayoutHelper.initParams(
            findViewById(ViewIds.btns_layout),
            panelWidth,
            btnHeight,
            0,
            (panelHeight * 0.65f).toInt()
        )

        // Setting minus btn layout params
        LayoutHelper.initParams(
            findViewById(ViewIds.minus_btn),
            miniBtnWidth,
            miniBtnWidth
        )

        // Setting plus btn layout params
        LayoutHelper.initParams(
            findViewById(ViewIds.plus_btn),
            miniBtnWidth,
            miniBtnWidth
        )

        (findViewById<LearningHeaderView>(ViewIds.header))?.init(this, false)
        // Text sizes are in pixels and scale with panel width, so the number is twice the size of
        // the minutes label.
        findViewById<CustomTextView?>(ViewIds.timer_panel_header_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelWidth * 0.04f)
        findViewById<CustomTextView?>(ViewIds.timer_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelWidth * 0.06f)
        findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelWidth * 0.03f)
        findViewById<LearningHeaderView>(ViewIds.header)
            ?.setTitle(getString(R.string.app_set_time))
        findViewById<ImageView>(ViewIds.minus_btn)
            ?.setImageResource(R.drawable.timer_minus_btn)
        findViewById<ImageView>(ViewIds.plus_btn)
            ?.setImageResource(R.drawable.timer_plus_btn)
        findViewById<ImageView>(ViewIds.minus_btn)
            ?.setColorFilter(ResourceManager.helper.getColor(this,R.color.white))
        findViewById<ImageView>(ViewIds.plus_btn)
            ?.setColorFilter(ResourceManager.helper.getColor(this,R.color.white))
        // Rounds only the corners matched by the last four entries of the radius array; the first
        // four are zero.
        findViewById<LinearLayout>(ViewIds.btns_layout)
            ?.setBackground(
                ShapeDrawableFactory.createShape(
                    ResourceManager.helper.getColor(this,R.color.card_bg),
                    0,
                    0,
                    floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        bgImgRadius,
                        bgImgRadius,
                        bgImgRadius,
                        bgImgRadius
                    )
                )
            )
        // Both buttons report clicks back to this activity through ButtonClickListener, with the
        // same size and a corner value of 10% of their width.
        findViewById<CustomButtonView>(ViewIds.start_btn)?.setAttributes(
            this,
            btnWidth,
            clickBtnHeight,
            this,
            getString(R.string.app_timer_play),
            R.array.btn_download_states,
            btnWidth * 0.1f
        )
        findViewById<CustomButtonView>(ViewIds.stop__btn)?.setAttributes(
            this,
            btnWidth,
            clickBtnHeight,
            this,
            getString(R.string.app_timer_stop),
            R.array.btn_primary_states,
            btnWidth * 0.1f
        )
    }

    /**
     * Called only after the service connects; sets the starting mode, the minutes value, the seek
     * bar range and the listeners, then draws the mode.
     */
    private fun initUI() {
        Logger.log(
            TAG,
            "initUI:: isAppTimerRunning:: " + mAppTimerService?.isAppTimerRunning
        )
        mCurrMode =
            if (mAppTimerService?.isAppTimerRunning == true) MODE_STOP_TIMER else MODE_START_TIMER
        // A running timer's remaining value wins; otherwise the saved last timer is used if
        // positive, else the 30-minute default stays. Example: no running timer and a saved value
        // of 15 shows 15.
        val currMillis = mAppTimerService?.currMillis ?: currTimeInMinutes
        if (currMillis > 0) {
            currTimeInMinutes = currMillis
        } else {
            val lastTimer =
                PreferenceData.getInstance().getData("com.syvinor.app_last_timer_set")
            if (lastTimer > 0) {
                currTimeInMinutes = lastTimer
            }
        }
        updateTimerText()
        // Set directly because the seek bar listener is attached only afterwards and will not fire
        // for this first value.
        findViewById<CustomTextView?>(ViewIds.timer_txt)
            ?.setText(currTimeInMinutes.toString())
        // Max is set before progress so values above the default maximum of 100 are not clipped.
        findViewById<SeekBar?>(ViewIds.timer_seekbar)?.max = MAX_TIME_MINUTES
        findViewById<SeekBar?>(ViewIds.timer_seekbar)?.progress = currTimeInMinutes
        findViewById<SeekBar?>(ViewIds.timer_seekbar)?.setOnSeekBarChangeListener(this)
        findViewById<ImageView?>(ViewIds.minus_btn)?.setOnClickListener(this)
        findViewById<ImageView?>(ViewIds.plus_btn)?.setOnClickListener(this)
        // Passes the mode explicitly; the default argument would give the same value.
        updateUI(mCurrMode)
    }

    private fun updateUI(
        mode: Int = mCurrMode
    ) {
        when (mode) {
            // Running timer: the picker is hidden, the main button offers change, and the number
            // pulses to 1.2 scale over 500 ms and back over another 500 ms.
            MODE_STOP_TIMER -> {
                // Showing btns
                ViewVisibilityUtils.showHideView(
                    findViewById<CustomButtonView?>(ViewIds.stop__btn),
                    true
                )

                // Hiding progress layout
                ViewVisibilityUtils.showHideView(
                    findViewById<RelativeLayout?>(ViewIds.timer_progress_lyt),
                    false
                )

                // Setting texts
                findViewById<CustomButtonView?>(ViewIds.start_btn)
                    ?.setText(getString(R.string.app_change_timer))
                findViewById<CustomButtonView?>(ViewIds.stop__btn)
                    ?.setText(getString(R.string.app_timer_stop))
                findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
                    ?.setText(getString(if (currTimeInMinutes > 1) R.string.app_timer_minutes_remaining else R.string.app_timer_minute_remaining))
                findViewById<CustomTextView?>(ViewIds.timer_txt)?.animate()
                    ?.scaleX(1.2f)?.scaleY(1.2f)?.setDuration(500)
                    ?.withEndAction {
                        findViewById<CustomTextView?>(ViewIds.timer_txt)?.animate()
                            ?.scaleX(1f)?.scaleY(1f)?.setDuration(500)?.start()
                    }?.start()
            }

            // Picking a first timer: only the main button and picker are shown. The minutes label
            // is left as set by onProgressChanged or updateTimerText.
            MODE_START_TIMER -> {
                // Hiding btns
                ViewVisibilityUtils.showHideView(
                    findViewById<CustomButtonView?>(ViewIds.stop__btn),
                    false
                )

                // Showing progress layout
                ViewVisibilityUtils.showHideView(
                    findViewById<RelativeLayout?>(ViewIds.timer_progress_lyt),
                    true
                )

                // Setting texts
                findViewById<CustomButtonView?>(ViewIds.start_btn)
                    ?.setText(getString(R.string.app_timer_play))
            }

            // Changing a running timer: picker and cancel button are both shown, with the label
            // using the plain minute wording instead of the remaining wording.
            MODE_CHANGE_TIMER -> {
                // Showing stop button
                ViewVisibilityUtils.showHideView(
                    findViewById<CustomButtonView?>(ViewIds.stop__btn),
                    true
                )

                // Showing progress layout
                ViewVisibilityUtils.showHideView(
                    findViewById<RelativeLayout?>(ViewIds.timer_progress_lyt),
                    true
                )

                // Setting texts
                findViewById<CustomButtonView?>(ViewIds.start_btn)
                    ?.setText(getString(R.string.continue_txt))
                findViewById<CustomButtonView?>(ViewIds.stop__btn)
                    ?.setText(getString(R.string.cancel))
                findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
                    ?.setText(getString(if (currTimeInMinutes > 1) R.string.app_timer_minutes_plural else R.string.app_timer_minute_singular))
            }
        }
        // Pushes currTimeInMinutes to the seek bar in every mode, even when the picker is hidden.
        updateProgress()
    }

    /**
     * Called for user drags and for programmatic changes from updateProgress, so it is the single
     * place the number and label text follow the value.
     */
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        // Updating curr progress
        currTimeInMinutes = progress
        if (currTimeInMinutes <= 0) {
            // Progress 0 is shown and stored as 1 minute, though the seek bar itself stays at 0.
            currTimeInMinutes = MIN_TIME_MINUTES
        }
        findViewById<CustomTextView?>(ViewIds.timer_txt)
            ?.setText(currTimeInMinutes.toString())
        when (mCurrMode) {
            MODE_START_TIMER -> {
                findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
                    ?.setText(getString(if (currTimeInMinutes > 1) R.string.app_timer_minutes_plural else R.string.app_timer_minute_singular))
            }
            MODE_STOP_TIMER -> {
                findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
                    ?.setText(getString(if (currTimeInMinutes > 1) R.string.app_timer_minutes_remaining else R.string.app_timer_minute_remaining))
            }

            MODE_CHANGE_TIMER -> {
                findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
                    ?.setText(getString(if (currTimeInMinutes > 1) R.string.app_timer_minutes_plural else R.string.app_timer_minute_singular))
            }
        }
    }

    private fun updateProgress() {
        // The animated setProgress overload exists only from Android N; older versions jump
        // straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<SeekBar?>(ViewIds.timer_seekbar)?.setProgress(currTimeInMinutes, true)
        } else {
            findViewById<SeekBar?>(ViewIds.timer_seekbar)
                ?.setProgress(currTimeInMinutes)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    /**
     * Plus/minus step by one minute within 1..120 and move only the seek bar; the text updates
     * through onProgressChanged. At a bound, the click sound plays but nothing changes.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id != null && id == findViewById<ImageView>(ViewIds.minus_btn).id) {
            // Play minus btn click sound
            SoundManager.playSound(R.raw.select_confirm)
            if (currTimeInMinutes <= MIN_TIME_MINUTES) return
            currTimeInMinutes -= 1
        } else if (id != null && id == findViewById<ImageView>(ViewIds.plus_btn).id) {
            // Play plus btn click sound
            SoundManager.playSound(R.raw.select_confirm)
            if (currTimeInMinutes >= MAX_TIME_MINUTES) return
            currTimeInMinutes += 1
        } else return

        // Updating progressbar
        updateProgress()
    }

    /**
     * Header back arrow: the result is set before onBackPressed finishes, so the caller receives
     * the BACK_PRESSED action; the hardware back key skips this and sets no result.
     */
    override fun onBackButtonClicked() {
        // Return the back pressed result
        val intent =
            Intent("com.syvinor.BACK_PRESSED")
        setResult(RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * Returns the new limit to the caller under the START_TIMER action and closes the screen.
     */
    private fun setTimerStartedResult() {
        val intent = Intent(
            "com.syvinor.START_TIMER"
        )
        intent.putExtra(
            "syvinor.param.TIME_MINUTES",
            currTimeInMinutes
        )
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Stop result carries no minutes; the service has already been told to stop.
     */
    private fun setTimerStoppedResult() {
        val intent = Intent(
            "com.syvinor.STOP_TIMER"
        )
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Same shape as the started result but with the CHANGE_TIMER action, so the caller can tell a
     * change from a fresh start.
     */
    private fun setTimerChangedResult() {
        val intent = Intent(
            "com.syvinor.CHANGE_TIMER"
        )
        intent.putExtra(
            "syvinor.param.TIME_MINUTES",
            currTimeInMinutes
        )
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Method to update the minutes label below the timer
     */
    private fun updateTimerText() {
        // With no service bound, neither branch matches and the label keeps its current text.
        when {
            mAppTimerService?.isAppTimerRunning == true -> {
                findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
                    ?.setText(getString(if (currTimeInMinutes > 1) R.string.app_timer_minutes_remaining else R.string.app_timer_minute_remaining))
            }

            mAppTimerService?.isAppTimerRunning == false -> {
                findViewById<CustomTextView?>(ViewIds.timer_minutes_txt)
                    ?.setText(getString(if (currTimeInMinutes > 1) R.string.app_timer_minutes_plural else R.string.app_timer_minute_singular))
            }
        }
    }

    companion object {
        /**
         * Log tag for this activity's Logger calls.
         */
        const val TAG = "111AppTimerActivity"

        // Modes of activity
        private const val MODE_START_TIMER = 1
        /**
         * STOP mode means a timer is running and the main button offers to change it; CHANGE mode
         * shows the picker while that timer keeps running.
         */
        private const val MODE_STOP_TIMER = 2
        private const val MODE_CHANGE_TIMER = 3

        // Min and max time constants
        private const val MIN_TIME_MINUTES = 1
        /**
         * Also used as the seek bar maximum in initUI, so the slider and the plus button share the
         * same upper limit.
         */
        private const val MAX_TIME_MINUTES = 120
    }
}

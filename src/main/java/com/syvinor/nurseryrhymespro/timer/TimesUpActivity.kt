/*
 * Shows a full-screen time's-up screen with a bundled video that can be left only through a
 * parental result. onCreate reads the showParentLogin extra, sizes the lock button and sets up the
 * player 200 ms later. Tapping the lock hands a result code to NavigationManager, and a successful
 * parental result in onActivityResult updates AppState flags and finishes. onResume, onPause and
 * onDestroy resume, pause and release the player. Date and network callbacks re-run subscription
 * validation while the app is in the foreground; otherwise they set
 * AppConfig.isNetworkDialogNeedToShown, which onResume later consumes.
 */
package com.syvinor.nurseryrhymespro.timer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper
import com.syvinor.nurseryrhymespro.learning.customview.ZoomPlayerView
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import config.AppConfig
import logging.Logger
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.SubscriptionManager
import state.AppState
import app.resources.ViewIds

class TimesUpActivity : AppBaseActivity() {
    /**
     * Set from the "showParentLogin" intent extra and false when that extra is absent; the lock
     * button passes 1802 when it is true and 2 when it is false.
     */
    private var mShowParentLogin = false

    private fun initPlayer() {
        val layoutView: ZoomPlayerView = findViewById(ViewIds.player_view)
        layoutView.setShutterBackgroundColor(ContextCompat.getColor(this, R.color.text_color_purple))
        // For a height of 1080 the width below is 1080 / 540.0 * 1200 = 2400; float division keeps
        // 1200/540 from truncating before the multiply.
        val resourceHeight = DeviceConfig.Height
        // The asset is 1200x540, so the width is scaled from the height to keep that ratio
        LayoutHelper.initParams(
            findViewById<ZoomPlayerView>(ViewIds.player_view),
            (resourceHeight / 540.0f * 1200).toInt(),
            resourceHeight
        )
        val playerView: ZoomPlayerView = findViewById(ViewIds.player_view)
        playerView.setVideoAssetName("timesup_1200_540.mp4")
    }

    /**
     * Called from onPause, so it writes each entry of the shared download-progress map into
     * preferences whenever the screen is paused. The casts require String keys and Int values; any
     * other type throws ClassCastException.
     */
    private fun saveConstantData2Preference() {
        val mVideoDownloadProgressMap = AppState.mVideoDownloadProgressMap

        for (entry in mVideoDownloadProgressMap.entries) {
            val key = entry.key as String
            val value = entry.value as Int
            PreferenceData.getInstance().setData(key, value)
        }
    }

    private fun setTimeLockParams() {
        val scaledICon = LayoutHelper.iconSize()
        val layoutView: ImageView = findViewById(ViewIds.id_times_up_lock_btn)
        // The margin is 10% of the icon size, truncated; an 80 px icon gives an 8 px margin.
        val btnMargin = (scaledICon.toFloat() * 0.1f).toInt()
        LayoutHelper.initParams(layoutView, scaledICon, scaledICon, 0, btnMargin, btnMargin)
    }

    /**
     * In the foreground, both pending flags are cleared and validation runs at once with the
     * current connectivity. In the background, the flag is set so that onResume validates on
     * return.
     */
    override fun OnDateTimeChanged() {
        if (AppState.IsAppInForeground) {
            AppConfig.isDeviceTimeChanged = false
            AppConfig.isNetworkDialogNeedToShown = false
            SubscriptionManager.getInstance().getSubscriptionValidationOnScreen()
                .validateSubscriptionWhileEnterOnApp(
                    NetworkInfoHelper.getInstance().checkInternetConnection(this), this
                )
        } else {
            AppConfig.isNetworkDialogNeedToShown = true
        }
    }

    /**
     * Validation runs only for subscribed users when a paid subscription is available. On
     * connection loss it is skipped while AppState.mInternetDialogIsShown is true.
     */
    override fun OnNetworkChanged(value: Boolean) {
        super.OnNetworkChanged(value)
        Logger.debug(log_tag, "OnNetworkChanged video 1 " + value + ", " + AppState.mInternetDialogIsShown)
        if (AppState.IsAppInForeground) {
            AppConfig.isNetworkDialogNeedToShown = false
            if (ActiveUserType.isSubscribedUser() && AppConfig.PaidSubscriptionIsAvailable) {
                if (!value) {
                    Logger.debug(
                        log_tag,
                        "OnNetworkChanged mInternetDialogIsShown 1 ${AppState.mInternetDialogIsShown}"
                    )
                    if (!AppState.mInternetDialogIsShown) {
                        SubscriptionManager.getInstance().getSubscriptionValidationOnScreen()
                            .validateSubscriptionWhileEnterOnApp(false, this)
                    }
                } else {
                    SubscriptionManager.getInstance().getSubscriptionValidationOnScreen()
                        .validateSubscriptionWhileEnterOnApp(true, this)
                }
            }
        } else {
            AppConfig.isNetworkDialogNeedToShown = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug(
            log_tag, "onActivityResult releasePlayer $requestCode, $resultCode"
        )
        // A result code of 20184 returns before the parental check, whatever the request code.
        if (20184 == resultCode) {
            return
        }
        // Only an OK result for the parental request ends the screen, after setting Times_up and
        // clearing isTimesUpScreenCalled.
        if (requestCode == AppState.PARENTAL_RESULT && resultCode == Activity.RESULT_OK) {
            Logger.debug(
                log_tag, "onActivityResult releasePlayer"
            )
            AppState.Times_up = true
            AppState.isTimesUpScreenCalled = false
            this.finish()
        }
    }

    // Back navigation is ignored on this screen
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.intent != null && this.intent.extras != null && this.intent.extras!!
                .containsKey("showParentLogin")
        ) {
            this.mShowParentLogin = this.intent.extras!!.getBoolean("showParentLogin")
        }

        this.setContentView(R.layout.activity_times_up)
        this.setTimeLockParams()
        // initPlayer is posted with a 200 ms delay, so it can run after onResume has already made
        // its player calls.
        this.mHandler.postDelayed(Runnable { this.initPlayer() }, 200.toLong())
        val lockImage: ImageView = this.findViewById(ViewIds.id_times_up_lock_btn)
        lockImage.setOnClickListener(View.OnClickListener {
            SoundManager.playSound(R.string.back)
            NavigationManager.getInstance().setActivityResult(
                this, if (this.mShowParentLogin) 1802 else 2
            )
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check lets teardown skip a missing player view. Pausing comes before
        // destroying.
        if (this.findViewById<ZoomPlayerView>(ViewIds.player_view) != null) {
            val playerId: ZoomPlayerView = this.findViewById(ViewIds.player_view)
            playerId.pause()
            val playerView: ZoomPlayerView = this.findViewById(ViewIds.player_view)
            playerView.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        // Unlike onDestroy, this assumes the player view exists. The progress map is saved after
        // the pause.
        val playerView: ZoomPlayerView = this.findViewById(ViewIds.player_view)
        playerView.pause()
        this.saveConstantData2Preference()
    }

    override fun onResume() {
        // The flag is cleared before super.onResume runs.
        AppState.IsStartBgMusic = false
        super.onResume()
        // Keep the screen on
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        try {
            // After 100 ms, this consumes the flag set by the date and network callbacks while in
            // the background. Clearing it first means one validation per time the flag is set.
            ThreadHelper.invokeOnUiThread(Runnable {
                Logger.debug(
                    log_tag,
                    "onResume isDeviceTimeChanged " + AppConfig.isDeviceTimeChanged
                )
                Logger.debug(
                    log_tag,
                    "onResume isNetworkDialogNeedToShown " + AppConfig.isNetworkDialogNeedToShown
                )
                Logger.debug(
                    log_tag,
                    "onResume isInternetConnectionStatus " + AppConfig.isInternetConnectionStatus
                )
                if (AppConfig.isNetworkDialogNeedToShown) {
                    AppConfig.isNetworkDialogNeedToShown = false
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                        .SubscriptionValidationOnReEnterInApp(this)
                }
            }, 100.toLong())
            this.runOnUiThread(Runnable {
                // Discards any pending local-notification video id whenever this screen resumes.
                if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                    AppState.LocalNotificationVideoId = null
                }
            })
            // The video restarts from position 0 and resumes only when no active-internet view is
            // showing; otherwise the player stays as it was.
            if (!SubscriptionManager.getInstance().getSubscriptionValidation()
                    .checkActiveInternetViewShown(this)
            ) {
                val playerView: ZoomPlayerView = this.findViewById(ViewIds.player_view)
                playerView.setShutterBackgroundColor(Color.parseColor("#290944"))
                val mPlayer = (this.findViewById<ZoomPlayerView>(ViewIds.player_view) as ZoomPlayerView).getPlayer()
                if (mPlayer != null) {
                    mPlayer.seekTo(0.toLong())
                }

                val playerLayout: ZoomPlayerView = this.findViewById(ViewIds.player_view)
                playerLayout.resume()
            }
        } catch (e: Exception) {
            Logger.debug(
                log_tag, "onResume error " + e.localizedMessage
            )
            e.printStackTrace()
        }
    }

    companion object {
        private val log_tag = "TimesUpActivity"
    }
}

/*
 * Runs the app's home screen and the launch sequence that leads to it. onCreate only sizes the
 * access button and opens the splash config screen. Each later screen reports back through
 * onActivityResult, which moves through splash video, welcome and subscription screens until
 * initialize builds the header and the horizontal icon strip. A delayed chain then blocks window
 * touches and runs the language choice, the update check and the what's-new, in-app event or
 * promotion dialogs; the Glide image loads in that chain report back through this activity's
 * RequestListener methods, and otherAppAds tells them apart. Icon taps pass through
 * onIconAnimateStart, onIconAnimateEnd and clickHomeIcons, which either navigate away or embed the
 * Spotify fragments and start MyAppService.
 */
package com.syvinor.nurseryrhymespro.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import callback.DialogCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syvinor.commons.overscroll.RecyclerViewBouncy
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.adapter.CustomAnimatedViewAdapter
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CommonHeader
import com.syvinor.nurseryrhymespro.customview.CustomAnimatedView
import com.syvinor.nurseryrhymespro.customview.CustomHandAnimation
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.dialog.InAppEventDialog
import com.syvinor.nurseryrhymespro.dialog.InAppEventDialog2
import com.syvinor.nurseryrhymespro.dialog.LanguageChooserDialog
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2
import com.syvinor.nurseryrhymespro.dialog.PromotionDialog
import com.syvinor.nurseryrhymespro.dialog.WhatsNewVideoDialog
import com.syvinor.nurseryrhymespro.fragment.WhatNewReleaseListener
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.LoopAnimImageView
import com.syvinor.nurseryrhymespro.learning.model.LConfigObj
import com.syvinor.nurseryrhymespro.learning.model.LearningAnalyticsTempData
import com.syvinor.nurseryrhymespro.utility.LinearSmoothScrollManager
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.PlistAdConfig
import com.syvinor.nurseryrhymespro.model.VideoQualitySettings
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler
import com.syvinor.nurseryrhymespro.service.MyAppService
import com.syvinor.nurseryrhymespro.spotify.SpotifyAudioController
import com.syvinor.nurseryrhymespro.spotify.SpotifyFragment
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppLauncher
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import com.syvinor.nurseryrhymespro.utility.CustomAdHolder
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.InAppEventHolder
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo
import com.syvinor.nurseryrhymespro.utility.TimestampHelper
import com.syvinor.nurseryrhymespro.utility.WatchCountUpdater
import com.syvinor.nurseryrhymespro.volley.ServerConfig
import com.google.gson.Gson
import app.layout.AnalyticsTracker
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.LocaleHelper
import app.layout.NavigationManager
import app.layout.NotificationManager2
import app.layout.SubscriptionManager
import listener.ButtonClickListener
import listener.DialogButtonListener
import logging.Logger
import notification.LocalNotificationHelper
import com.spotify.android.appremote.api.SpotifyAppRemote
import state.AppState
import config.AppConfig
import java.util.Locale

class HomeActivity : AppBaseActivity(), ButtonClickListener, DialogButtonListener,
        WhatsNewVideoDialog.WhatsNewListener, ParentalControlDialog2.SubmitListener,
        CustomHandAnimation.ParentLoginCallback, ParentalControlDialog.SubmitListener,
        CommonHeader.HeaderCallback, WhatNewReleaseListener, CustomAnimatedView.AnimationCallback, DialogCallback,
        RecyclerView.OnItemTouchListener, InAppEventDialog.InAppEventListener, PromotionDialog.PromotionListener,
        RequestListener<Drawable> {
    /**
     * Tag of the icon whose press animation last ended; kept so the confirm button of the
     * pause-Spotify dialog (code 20203) can replay clickHomeIcons with it, and reset to "" by
     * clickHomeIcons and by the promotion flow.
     */
    private var mSelectedTag: String = ""
    /**
     * Bound in setLogoImage; while it is still null, enableIcons and setHandAnimation do nothing
     * to the header.
     */
    private var commonHeaderView: CommonHeader? = null
    /**
     * Looked up inside the runnable that setHandAnimation posts, so it stays null until the hand
     * hint has been shown once.
     */
    private var customHandAnimation: CustomHandAnimation? = null
    /**
     * The rl_icons container that hosts the recycler; setIconContainer empties it before adding a
     * new recycler, so only one strip is attached.
     */
    private var iconParentLayot: RelativeLayout? = null
    private var mIconAnimatorAdapter: CustomAnimatedViewAdapter? = null
    /**
     * Built in code instead of inflated, and replaced on every setIconContainer call.
     */
    private var recycler: RecyclerViewBouncy? = null
    /**
     * elapsedRealtime of the last accepted onButtonClick; a second click within 1000 ms of it is
     * ignored.
     */
    private var mLastClickTime: Long = 0
    private var isButtonClicked: Boolean = false
    /**
     * Also serves as the "home already built" marker: ActivityResultOpenHomeActivity only
     * initializes while it is null, and onResume only plays a notification video once it is set.
     */
    private var mBgLayout: RelativeLayout? = null
    /**
     * Set to true only while the custom-ad image load started by showKinderAppDialog is in flight;
     * both Glide loads share this listener, and onResourceReady reads the flag to choose between
     * the promotion dialog and the in-app event dialog.
     */
    var otherAppAds: Boolean = false
    /**
     * Held so parentalResult can dismiss the promotion dialog after the parental check; set to
     * null when the user closes it without downloading.
     */
    private var customPromotDialog: PromotionDialog? = null
    /**
     * Mirror of the Game_music_key preference, refreshed each time the header sound icon is
     * toggled.
     */
    var isMusicFlag: Boolean = false
    /**
     * A non-null value means MyAppService has been started, so openSpotify starts it at most once;
     * closeSpotify stops it and sets it to null, and onDestroy stops it.
     */
    private var spotifyService: Intent? = null
    /**
     * Set to true only when the custom ad image has loaded; showCustomAdDialog requires it.
     */
    private var isAdAppLoaded: Boolean = false
    /**
     * Delay in ms before the setMediaPlayer and showSubscriptionAlertDialog tasks run: 600 by
     * default, set to 10 by showFreeTrialUserActivateNotify, which initialize calls before
     * setMediaPlayer, so the shorter delay applies in that same pass.
     */
    private var BOTTOM_NOTIFY_TIME_DELAY: Int = 600
    /**
     * Returned from onInterceptTouchEvent, so while it is true the icon strip swallows every
     * touch.
     */
    private var isThumbsDisabled: Boolean = false
    /**
     * Once set it is never reset here, so the promotion dialog appears at most once per activity
     * instance.
     */
    private var isCustomAdsDisplayed: Boolean = false

    /**
     * Clears both ad flags so a later successful load is not mistaken for the custom ad; returning
     * false leaves Glide's own failure handling in place.
     */
    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
    ): Boolean {
        isAdAppLoaded = false
        otherAppAds = false
        return false
    }

    /**
     * The drawable itself is not used; the finished load only confirms that the image is reachable
     * before a dialog is shown. Returning false lets Glide deliver the resource to its target as
     * usual.
     */
    override fun onResourceReady(
        resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Moves to the UI thread before touching fragments; otherAppAds decides whether this load
        // was the custom ad or the in-app event image.
        runOnUiThread {
            if (otherAppAds) {
                otherAppAds = false
                isAdAppLoaded = true
                showCustomAdDialog()
            } else {
                val modalFragment: DialogFragment = InAppEventDialog()
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                ft.commit()
                modalFragment.show(fm, "inappevent")
            }
        }
        return false
    }

    /**
     * Handles the return from the splash video. It resets the video quality to 0 and records
     * whether the previous session was paid. When no paid subscription is active, the first launch
     * (AppFirstOpened still 0) or the forced flag leads to the welcome screen and a paid previous
     * session leads to the subscription screen; every other case goes on to build the home screen.
     */
    private fun ActivityResultForSplashVideo() {
        VideoQualitySettings.setVideoQualityCurrent(0)
        // The default of false is written only when the key is missing, and a stored true is never
        // turned back to false here; it only becomes true when previousSubsCategoryKey is "PAID".
        if (!PreferenceData.getInstance().IsKeyContains("PreviousSessionPaid")) {
            PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", false)
        }
        if (PreferenceData.getInstance().IsKeyContains("previousSubsCategoryKey") && PreferenceData.getInstance().getStringData("previousSubsCategoryKey") == "PAID") {
            PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", true)
        }
        // onResume copies this flag into AppState.IsStartBgMusic, so background music is allowed
        // again from here on.
        canPlayBgMusic = true
        if (!AppConfig.PaidSubscriptionIsAvailable) {
            //to open welcome and subscribe screen in first time
            if (PreferenceData.getInstance().getData("AppFirstOpened") == 0 || PreferenceData.getInstance().getBooleanData("forcedtowelcomescreen") == true) {
                // Marks the first open and clears the forced flag before navigating, so each
                // trigger shows the welcome screen only once.
                PreferenceData.getInstance().setData("AppFirstOpened", 1)
                PreferenceData.getInstance().setBooleanData("forcedtowelcomescreen", false)
                NavigateWelcomeScreenActivity(true)
                return
            }

            val PreviousSessionPaid = PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")
            if (PreviousSessionPaid || AppConfig.mDeviceTimeIsInvalid && AppConfig.PaidSubscriptionIsAvailable) {
                // A previously paid session sends the user to the subscription screen instead of
                // home.
                NavigateSubsScreenActivity(false)
                return
            }
        }

        ActivityResultOpenHomeActivity()
    }

    /**
     * NextScreen and ScreenOpenFrom are read only when the NextScreen extra exists; otherwise
     * NextScreen stays 0, no branch matches, and only the access button is refreshed. For example,
     * NextScreen 20184 with ScreenOpenFrom true reopens the subscription screen as if coming from
     * the splash, and 20185 binds the header and builds home.
     */
    private fun ActivityResultForWelcome(data: Intent?) {
        var ScreenOpenFrom = false
        var NextScreen = 0
        if (data != null && data.extras != null && data.extras!!.containsKey("NextScreen")) {
            ScreenOpenFrom = data.extras!!.getBoolean("ScreenOpenFrom")
            NextScreen = data.extras!!.getInt("NextScreen")
        }
        getFullAcess()
        when (NextScreen) {
            20183 -> NavigateWelcomeScreenActivity(ScreenOpenFrom)
            20184 -> NavigateSubsScreenActivity(ScreenOpenFrom)
            20185 -> {
                setLogoImage()
                ActivityResultOpenHomeActivity()
            }
        }
    }

    /**
     * Runs the home setup only once: initBg sets mBgLayout first, so any later call skips the
     * whole block, including the notification registration.
     */
    private fun ActivityResultOpenHomeActivity() {
        Logger.log(TAG, "Home Screen ActivityResultOpenHomeActivity ConstantData.isAppLaunching3 ")
        if (mBgLayout == null) {
            initBg()

            Logger.log(TAG, "Home Screen ActivityResultOpenHomeActivity ConstantData.isAppLaunching4 ")

            // Both first-time flags are seeded as true only when absent, so a false stored by
            // other screens survives.
            if (!PreferenceData.getInstance().IsKeyContains("CategoryFirstTime")) {
                PreferenceData.getInstance().setBooleanData("CategoryFirstTime", true)
            }

            if (!PreferenceData.getInstance().IsKeyContains("CategoryVideoFirstTime")) {
                PreferenceData.getInstance().setBooleanData("CategoryVideoFirstTime", true)
            }
            initialize()

            // handle Subscription Expiry Notification
            NotificationManager2.getInstance().SubscriptionExpNotifyRegistration(this)
        }
    }


    /**
     * Sends a Home_UI_Action analytics event with the action as its id and BaseView as its
     * category.
     */
    private fun HomeEvent(action: String) {
        AnalyticsTracker.getInstance()
                .setEventName("Home_UI_Action")
                .setId(action)
                .setCategory("BaseView")
                .startTracking()
    }

    /**
     * Disables the header button first; with no stored token it opens the Spotify login screen,
     * whose result (request 20201 with an accessCode extra) calls openSpotify, otherwise it opens
     * Spotify at once with an empty code.
     */
    private fun LoginSpotify() {
        enableIcons(false)
        if (PreferenceData.getInstance().getStringData(getString(R.string.audio_token)) == null) {
            NavigationManager.getInstance().setSpotifyLoginActivity(this)
        } else {
            openSpotify("")
        }
    }

    private fun NavigateCBHomeActivity() {
        NavigationManager.getInstance().setCBHomeActivity(this)
    }

    /**
     * needToFilterCategory is passed straight through; every call in this activity passes false.
     */
    private fun NavigateCategoryActivity(needToFilterCategory: Boolean) {
        NavigationManager.getInstance().setCategoryActivity(this, needToFilterCategory)
    }

    private fun NavigateLearningActivity() {
        NavigationManager.getInstance().setLearnChildActivity(this)
    }

    private fun NavigateManageSettingsActivity()
    {
        HomeEvent("Parent Section")
        NavigationManager.getInstance().setManageSettingsActivity(this)
    }

    private fun NavigateParentalControlActivity() {
        // 1801 is the same value that onActivityResult expects as the result code for request
        // 20192 before it opens the manage settings screen.
        NavigationManager.getInstance().setParentalActivity(this, false, 1801)
    }

    private fun NavigateSettingsActivity() {
        NavigationManager.getInstance().setSettingsActivity(this)
    }

    private fun NavigateSplashConfigActivity() {
        NavigationManager.getInstance().setSplashScreenActivity(this)
    }

    private fun NavigateSplashVideoActivity() {
        NavigationManager.getInstance().setSplashVideoActivity(this)
    }

    private fun NavigateSubsScreenActivity(isFromSplash: Boolean) {
        NavigationManager.getInstance().setSubscriptionActivity(this, isFromSplash)
    }

    private fun NavigateWelcomeScreenActivity(isFromSplash: Boolean) {
        NavigationManager.getInstance().setWelcomeScreenActivity(this, isFromSplash)
    }

    /**
     * Removes the FLAG_NOT_TOUCHABLE that setMediaPlayer sets; each branch of the startup chain
     * that stops showing dialogs calls it, so the screen does not stay frozen.
     */
    private fun allowUserTouch() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * With parental_control stored as 0, the action for requestCode runs right away; otherwise the
     * PIN dialog is shown and reports back through OnSubmitBtnClickListener with the same code. A
     * null dialog means nothing happens. For example, 201818 from the promotion download leads to
     * parentalResult(201818) either way.
     */
    private fun callParentalDialog(requestCode: Int) {
        if (PreferenceData.getInstance().getData("parental_control") == 0) {
            parentalResult(requestCode)
        } else {
            val parentalControlDialog = SubscriptionManager.getInstance().getParentalControlDialog()
            if (parentalControlDialog != null) {
                parentalControlDialog.show(supportFragmentManager, "ParentalControlFragment")
                parentalControlDialog.setDialogListener(this, requestCode)
            }
        }
    }

    private fun checkAndResetLocalVideoNotify() {
    }

    /**
     * Sends learning progress saved locally in an earlier session. The stored JSON must hold all
     * four fields; the key is removed only after the progress report has been scheduled.
     */
    private fun checkAndUpdateTrackActivityToServer() {
        // resend learning progress that was stored locally in an earlier session
        val AnalyticsTempData = PreferenceData.getInstance().getStringData("learn_analytics_temp_obj")
        if (!AppUtils.isNullOrEmpty(AnalyticsTempData)) {
            val obj = Gson().fromJson(AnalyticsTempData, LearningAnalyticsTempData::class.java)
            // Destructuring relies on the declared component order of LearningAnalyticsTempData:
            // activity, attempt, pack, level.
            val (activityId, attemptId, packId, levelId) = obj
            ProgressReportScheduler.updateProgressReport(this, activityId!!, attemptId!!, packId!!, levelId!!)
            PreferenceData.getInstance().removeKey("learn_analytics_temp_obj")
            // The category joins the fixed text with the level id, so level "3" gives "Activity
            // Tracing3".
            AnalyticsTracker.getInstance()
                    .setEventName("Learning_Activities")
                    .setId(attemptId)
                    .setCategory("Activity Tracing" + levelId)
                    .setVariant(activityId)
                    .startTracking()
        }
    }

    /**
     * Reads the Update-Android map from the server plist. Update mode is 1 when
     * CurrentAppForceUpdate equals "no" in any case, and 2 when it says anything else or is
     * missing. CurrentAppVersion is parsed as an int and compared with the installed versionCode:
     * server 57 against installed 56 opens the update screen, while 56 against 56 goes on to the
     * dialog chain. A missing plist or key, or any cast or parse failure, only restores touch.
     */
    private fun checkForUpdate(needToShowKinderAppDialog: Boolean) {
        try {
            val plist = AppDataStore.getInstance().plistData
            if (plist == null) {
                allowUserTouch()
                return
            } else if (plist.containsKey("Update-Android")) {
                @Suppress("UNCHECKED_CAST")
                val appUpdateObj = plist["Update-Android"] as LinkedHashMap<String, Any?>?
                var IsAppForceUpdate: Int
                if (appUpdateObj!!.containsKey("CurrentAppForceUpdate")) {
                    val forceUpdate = (appUpdateObj["CurrentAppForceUpdate"] as String?)!!
                    IsAppForceUpdate = if (forceUpdate.lowercase(Locale.getDefault()) == "no") {
                        1 // app need not to be update. silent update
                    } else {
                        2
                    }
                } else {
                    IsAppForceUpdate = 2
                }

                val AppUpdateVersionCodeStr = appUpdateObj["CurrentAppVersion"] as String?
                val AppUpdateVersionCode = AppUpdateVersionCodeStr!!.toInt()
                // Without CurrentAppStoreDisplayVersion, the raw version code string is shown as
                // the display version.
                var AppUpdateDisplayVersion: String? = AppUpdateVersionCodeStr
                if (appUpdateObj.containsKey("CurrentAppStoreDisplayVersion")) {
                    AppUpdateDisplayVersion = appUpdateObj["CurrentAppStoreDisplayVersion"] as String?
                }

                val pInfo = packageManager.getPackageInfo(packageName, 0)
                val presentVersionCode = pInfo.versionCode
                val version = pInfo.versionName
                Logger.log(TAG, "App versionCode $AppUpdateDisplayVersion, $presentVersionCode, $AppUpdateVersionCode, $version, ${version.length}")

                var updateMsg: String? = null
                if (appUpdateObj.containsKey("CurrentAppUpdateMessage")) {
                    updateMsg = appUpdateObj["CurrentAppUpdateMessage"] as String?
                } else {
                    updateMsg = getString(R.string.force_update_text)
                }

                var titlemsg: String? = null
                if (appUpdateObj.containsKey("CurrentAppUpdateTitle")) {
                    titlemsg = appUpdateObj["CurrentAppUpdateTitle"] as String?
                } else {
                    titlemsg = getString(R.string.force_update_title)
                }

                // Only a strictly higher server code leads to the update screen; an equal or older
                // one continues.
                if (AppUpdateVersionCode > presentVersionCode) {
                    allowUserTouch()
                    NavigationManager.getInstance().setForceUpdateActivity(this, IsAppForceUpdate, AppUpdateDisplayVersion, updateMsg, titlemsg)
                } else {
                    // Touch is not restored on this path yet; showSubscriptionAlertDialog restores
                    // it after its delay.
                    showSubscriptionAlertDialog(needToShowKinderAppDialog)
                    Logger.log(TAG, "App versionCode2 $presentVersionCode, $AppUpdateVersionCode, $version, ${version.length}")
                }
            } else {
                allowUserTouch()
            }
        } catch (e: Exception) {
            // Any failure while parsing unfreezes the screen, so a malformed plist cannot leave
            // the window untouchable.
            e.printStackTrace()
            Logger.logError(TAG, "checkForUpdate")
            allowUserTouch()
        }
    }

    /**
     * Lets the back key act on the Spotify panel first, returning true when it did. If the
     * fragment reports it was closed, Spotify is paused and torn down and the icon and
     * access-button margins go back to the non-Spotify layout. Error code 100 tears it down and
     * shows the connection-failed dialog (code 1029). Otherwise only the fragment container is
     * hidden, keeping the audio controller, and the icons move up when the player needs more room
     * than is left below the top menu.
     */
    private fun checkSpotifyIsOpen(): Boolean {
        val fragmentByTag = supportFragmentManager.findFragmentByTag("SpotifyFragment") as SpotifyFragment?
        if (fragmentByTag != null && fragmentByTag.isVisible && findViewById<View>(R.id.spotify_fragment_container).visibility == View.VISIBLE) {
            val audioControllerFragment: SpotifyAudioController? = supportFragmentManager.findFragmentByTag(
                SpotifyAudioController.TAG) as SpotifyAudioController?
            if (fragmentByTag.isSpotifyClosed() == 1) {
                fragmentByTag.setSpotifyClosed(0)
                pauseResumeSpotifyMusic(true)
                closeSpotify(fragmentByTag, audioControllerFragment)
                // closeSpotify has already hidden both containers, so the iconTopMargin getter,
                // which reads their visibility, returns the non-Spotify margin.
                LayoutHelper.initParams(iconParentLayot, 0, 0, 0, iconTopMargin)
                if (DisplayHelper.isTablet()) {
                    LayoutHelper.initParams(findViewById<ImageView>(R.id.button_access), 0, 0, 0, getAccessTopMargin)
                } else {
                    LayoutHelper.initParams(findViewById<ImageView>(R.id.button_access), 0, 0, 0)
                }
                return true
            } else if (fragmentByTag.getErrorCode() == 100) {
                fragmentByTag.setErrorCode(0)
                closeSpotify(fragmentByTag, audioControllerFragment)
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                    this, getString(R.string.spotify_connection_failed_cap),
                    "", getString(R.string.spotify_connection_failed_msg),
                    getString(R.string.spotify_connection_failed_positive_button_cap),
                        "", null, 1029
                )
                return true
            } else {
                findViewById<View>(R.id.spotify_fragment_container).visibility = View.GONE
                // Space left below the top menu. For example, with Height 1000 the player takes
                // 175; if the menu ends at 850 only 150 is free, so rl_icons is moved to y = -78.
                val iconHeight: Int =
                    DeviceConfig.Height - (findViewById<View>(R.id.rlTopMenu).height + findViewById<View>(
                        R.id.rlTopMenu).top)
                val mediaPlayerHeight = (DeviceConfig.Height * 0.175f).toInt()
                Logger.log(TAG, "SpotifyMedia PlayerHeight:$mediaPlayerHeight mIconHeight:$iconHeight")
                if (mediaPlayerHeight > iconHeight) {
                    findViewById<View>(R.id.rl_icons).y = -(DeviceConfig.Height * 0.078f)
                }
                if (audioControllerFragment != null && audioControllerFragment.isVisible && findViewById<View>(
                        R.id.spotify_audio_container).visibility == View.VISIBLE) {
                    // When the audio controller stays visible, it is told to switch to its
                    // home-screen form.
                    audioControllerFragment.homeScreenController()
                }
                return true
            }
        }
        return false
    }

    /**
     * mSelectedTag is cleared first, so a pending pause-Spotify confirmation cannot replay an old
     * tag. While the notice ad is on and there is no paid subscription, every icon shows the end
     * notice instead. An unknown tag matches no branch and leaves the strip disabled until
     * something calls enableIcons(true), such as onResume or the back key.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun clickHomeIcons(mSelectedTag: String) {
        this.mSelectedTag = ""
        if (PlistAdConfig.isNoticeAdShown() && !AppConfig.PaidSubscriptionIsAvailable) {
            val modalFragment: DialogFragment = InAppEventDialog2()
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.commit()
            modalFragment.show(fm, "endNotice")
            enableIcons(true)
            return
        }
        when (mSelectedTag) {
            "FUN_LEARNING" -> {
                // Each branch that leaves the screen pauses Spotify first; the MUSIC branch keeps
                // it playing.
                pauseResumeSpotifyMusic(true)
                HomeEvent("Fun Learning")
                AppState.isLocaleCBAndLearning = true
                NavigateLearningActivity()
            }
            "MUSIC" -> {
                // Music needs a connection; offline, icons are re-enabled and the no-internet
                // dialog (code 1029) is shown instead of logging in.
                if (!NetworkInfoHelper.getInstance().checkInternetConnection(AppController.getInstance())) {
                    enableIcons(true)
                    SubscriptionManager.getInstance()
                        .getSubscriptionValidation()
                        .setActiveInternetView(
                                this, getString(R.string.spotify_no_internet_cap),
                                "", getString(R.string.spotify_no_internet_msg),
                                getString(R.string.spotify_connection_failed_positive_button_cap),
                                "", null, 1029
                        )
                    return
                }
                LoginSpotify()
            }
            "VIDEO" -> {
                pauseResumeSpotifyMusic(true)
                HomeEvent("Category Videos")
                NavigateCategoryActivity(false)
            }
            "FUN_COLORING" -> {
                pauseResumeSpotifyMusic(true)
                HomeEvent("Fun Coloring")
                AppState.isLocaleCBAndLearning = true
                NavigateCBHomeActivity()
            }
        }
    }

    /**
     * Hides both containers at once, so margin getters called right after see the non-Spotify
     * layout. The fragments are removed 300 ms later on the UI thread, and the service is stopped
     * and forgotten so openSpotify can start it again.
     */
    @SuppressLint("CommitTransaction")
    private fun closeSpotify(
        fragmentByTag: SpotifyFragment?, audioControllerFragment: SpotifyAudioController?
    ) {
        canPlayBgMusic = true
        findViewById<View>(R.id.spotify_fragment_container).visibility = View.GONE
        findViewById<View>(R.id.spotify_audio_container).visibility = View.GONE
        ThreadHelper.invokeOnUiThread(
                {
                    // The controller is paused, disconnected from the app remote and removed
                    // before the Spotify fragment is removed.
                    if (audioControllerFragment != null) {
                        audioControllerFragment.pauseSpotify()
                        audioControllerFragment.onDisconnected()
                        SpotifyAppRemote.disconnect(audioControllerFragment.spotifyAppRemote)
                        supportFragmentManager.beginTransaction().remove(audioControllerFragment).commit()
                    }
                    fragmentByTag?.let {
                        supportFragmentManager.beginTransaction().remove(it).commit()
                    }
                },
                300
        )
        spotifyService?.let { stopService(it) }
        spotifyService = null
    }

    /**
     * Affects only the recycler touch gate and the header's right-hand container; other header
     * buttons stay usable.
     */
    private fun enableIcons(isEnabled: Boolean) {
        isThumbsDisabled = !isEnabled
        commonHeaderView?.let {
            if ((it.findViewById<View?>(R.id.id_ch_right) != null)) {
                it.findViewById<View?>(R.id.id_ch_right).isEnabled = isEnabled
            }
        }
    }

    /**
     * Subscribed users get the access button hidden. Everyone else sees it sized to 25% of screen
     * width and 18% of height (a 2000x1200 screen gives 500x216), with an extra top margin on
     * tablets. Its click listener, which plays a sound, replaces the silent one set in onCreate.
     */
    private fun getFullAcess() {
        if (ActiveUserType.isSubscribedUser()) {
            Logger.log("ActiveUserType.isSubscribedUser", "ActiveUserType.isSubscribedUser:::true")
            ViewVisibilityUtils.showHideView(findViewById<ImageView>(R.id.button_access), false)
        } else {
            Logger.log("ActiveUserType.isSubscribedUser", "ActiveUserType.isSubscribedUser::false")
            ViewVisibilityUtils.showHideView(findViewById<ImageView>(R.id.button_access), true)


            val getfullaccess_w = (DeviceConfig.Width * 0.25).toInt()
            val fullaccess_h = (DeviceConfig.Height * 0.18).toInt()

            if (DisplayHelper.isTablet()) {
                LayoutHelper.initParams(
                        findViewById<ImageView>(R.id.button_access), getfullaccess_w,
                        fullaccess_h, 0, getAccessTopMargin
                )
            } else {
                LayoutHelper.initParams(
                        findViewById<ImageView>(R.id.button_access), getfullaccess_w,
                        fullaccess_h, 0
                )
            }

            findViewById<ImageView>(R.id.button_access).setOnClickListener {
                SoundManager.playSound(R.raw.buttonclick)
                NavigationManager.getInstance().setSubscriptionActivity(this, true)
            }
        }

    }

    /**
     * The local iconTopMargin here is 67% of screen width, passed to heightProportional, and is
     * not the property of the same name. If heightProportional gives 200 on a 1200-high tablet,
     * the remainder is 1200 - 200 - 840 = 160 and the margin is 200 + 160 / 0.46 = 547; while a
     * Spotify container is visible it is 200 + 160 / 0.575 = 478.
     */
    private val getAccessTopMargin: Int
        get() {
            val iconLayoutHeight = this.iconLayoutHeight
            val iconTopMargin = (DeviceConfig.Width * 0.67f).toInt()
            val iconHeight = LayoutHelper.heightProportional(this, R.drawable.home_icons_bg, iconTopMargin)
            val remainHeight = DeviceConfig.Height - iconHeight - iconLayoutHeight
            val iconTopMar = (remainHeight / 0.46f).toInt()

            var value: Int = iconHeight + iconTopMar
            if (findViewById<View>(R.id.spotify_fragment_container).visibility == View.VISIBLE || findViewById<View>(
                    R.id.spotify_audio_container).visibility == View.VISIBLE) {
                value = iconHeight + (remainHeight / 0.575f).toInt()
            }
            Logger.log(TAG, "SpotifyMedia getAccessTopMargin:$value")
            return value
        }

    /**
     * Checks the isTablet resource, while the other layout code uses DisplayHelper.isTablet(). A
     * 1000 px high screen gives 700 on tablets and 500 on phones.
     */
    private val iconLayoutHeight: Int
        get() = if (resources.getBoolean(R.bool.isTablet)) {
            (DeviceConfig.Height * 0.7f).toInt()
        } else {
            (DeviceConfig.Height * 0.5f).toInt()
        }

    /**
     * Top margin of the icon strip, below the header background image. On a phone 1000 high where
     * heightProportional gives 150: the remainder is 850 and the margin is 150 + (850 - 500) / 3.2
     * = 259; while a Spotify container is visible it is 150 + (850 - 180 - 500) / 1.6 = 256. On
     * tablets the formula is the same with or without Spotify. A remainder smaller than the layout
     * height gives a negative offset, and toInt() truncates toward zero.
     */
    private val iconTopMargin: Int
        get() {
            val iconLayoutHeight = this.iconLayoutHeight
            val iconTopMargin = (DeviceConfig.Width * 0.67f).toInt()
            val iconHeight = LayoutHelper.heightProportional(this, R.drawable.home_icons_bg, iconTopMargin)
            val remainHeight = DeviceConfig.Height - iconHeight
            var iconTopMar = 0
            if (DisplayHelper.isTablet()) {
                iconTopMar = ((remainHeight - (DeviceConfig.Height * 0.2f) - iconLayoutHeight) / 2.7f).toInt()
            } else {
                iconTopMar = ((remainHeight - iconLayoutHeight) / 3.2f).toInt()
            }

            var value: Int = iconHeight + iconTopMar
            Logger.log(TAG, "SpotifyMedia iconTopMargin:$value")
            if (findViewById<View>(R.id.spotify_fragment_container).visibility == View.VISIBLE || findViewById<View>(
                    R.id.spotify_audio_container).visibility == View.VISIBLE) {
                val iconSpotifyTopMar: Int
                if (DisplayHelper.isTablet()) {
                    Logger.log(TAG, "iffff ::::::::;SpotifyMedia iconTopMargin:$value")
                    iconSpotifyTopMar = ((remainHeight - (DeviceConfig.Height * 0.2f) - iconLayoutHeight) / 2.7f).toInt()
                } else {
                    iconSpotifyTopMar = ((remainHeight - (DeviceConfig.Height * 0.18f) - iconLayoutHeight) / 1.6f).toInt()
                }
                value = iconHeight + iconSpotifyTopMar
                Logger.log(TAG, "else ::::::::;SpotifyMedia iconTopMargin:$value")
            }
            return value
        }

    private fun initBg() {
        mBgLayout = findViewById(R.id.rv_bg)
    }

    /**
     * Order matters: the header must be bound before setHandAnimation can anchor to it. A pending
     * local-notification video skips the startup dialog chain and only shows the hand hint, and
     * onResume plays the video because mBgLayout is set by now.
     */
    private fun initialize() {
        getFullAcess()

        ActiveUserType.setParentMode(false)
        setLogoImage()
        setIconContainer()
        checkAndResetLocalVideoNotify()
        showFreeTrialUserActivateNotify()

        if (AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
            setMediaPlayer()
        } else {
            setHandAnimation()
        }

        // Watch data saved when the app was left from the video player is reported on a background
        // thread; the key is removed only after the count update, so a failure keeps it for the
        // next launch.
        if (PreferenceData.getInstance().IsKeyContains("BG_FROM_VP_AND_CLR_THE_APP")) {
            // report the watch data saved when the app was left from the video player
            val thread = Thread {
                val obj = Gson().fromJson(PreferenceData.getInstance().getStringData("BG_FROM_VP_AND_CLR_THE_APP"), RecommendedVideo.WatchDataFromQuitApp::class.java)
                // The fourth component of the saved watch data is skipped.
                val (videoId, watchedTime, photoType, _, playListKey, medium) = obj

                Logger.log(TAG, "sendDataToMostViewedCountServer from home screen")

                AnalyticsTracker.getInstance()
                        .setEventName("Videos_Watched_History")
                        .setId(videoId)
                        .setCategory(ActiveUserType.getLanguage())
                        .setSource(playListKey)
                        .setMedium(medium)
                        .setValue(watchedTime)
                        .startTracking()

                WatchCountUpdater.insertData(videoId, watchedTime, photoType)
                PreferenceData.getInstance().removeKey("BG_FROM_VP_AND_CLR_THE_APP")
            }
            thread.start()
        }

        checkAndUpdateTrackActivityToServer()
    }

    /**
     * Shows a deep-link in-app event only when online, when a title is stored and while the
     * one-shot DeepLinkInAppEventNeedToShow flag is set, which is cleared before loading.
     * otherAppAds stays false, so onResourceReady shows InAppEventDialog. The URL is the thumbnail
     * base plus "proappappevents/" plus the event's ImageUrl entry.
     */
    private fun loadImage() {
        val isNetworkAvailable = NetworkInfoHelper.getInstance().checkInternetConnection(
                this@HomeActivity
        )

        if ((isNetworkAvailable) && !AppUtils.isNullOrEmpty(PreferenceData.getInstance().getStringData("deeplink_inappeventTitle")) && AppState.DeepLinkInAppEventNeedToShow) {
            AppState.DeepLinkInAppEventNeedToShow = false
            val obj = AppDataStore.getInstance()
            val mUrl = obj.getmBaseThumbnailUrl() + "proappappevents/" + CategoryRepository.getInAppEventTitle("ImageUrl")
            Glide.with(this)
                    .load(mUrl)
                    .skipMemoryCache(true)
                    .listener(this)
                    .submit()
        }
    }

    /**
     * Shows the pointing-hand hint only while HomeFirstTime is true. It points at the header's
     * right container on tablets and the left start container on phones, matching where
     * setLogoImage places the g_icon. Posting to the anchor runs the setup from the anchor's
     * message queue after the current UI work, and onParentLoginClicked ends the hint by clearing
     * the flag.
     */
    private fun setHandAnimation() {
        val runnable: Runnable
        val anchorView: View
        if (DisplayHelper.isTablet()) {
            if (!PreferenceData.getInstance().getBooleanData("HomeFirstTime")) {
                return
            }

            val commonHeaderViewlocal = this.commonHeaderView ?: return

            if (commonHeaderViewlocal.findViewById<View?>(R.id.id_ch_right) == null) {
                return
            }
            anchorView = commonHeaderViewlocal.findViewById(R.id.id_ch_right)

            runnable = Runnable {
                customHandAnimation = findViewById(R.id.custom_hand)
                customHandAnimation?.visibility = View.VISIBLE
                customHandAnimation?.setParams(commonHeaderView!!.findViewById<View>(R.id.id_ch_right))
                // 1000 ms per cycle, repeating without end until the hand is hidden.
                customHandAnimation?.setAnimation(1000, Animation.INFINITE, 0.9f)
                customHandAnimation?.setCallBack(this)
            }
        } else {

            if (!PreferenceData.getInstance().getBooleanData("HomeFirstTime")) {
                return
            }

            val commonHeaderViewlocal = this.commonHeaderView ?: return

            if (commonHeaderViewlocal.findViewById<View?>(R.id.id_ch_left_start) == null) {
                return
            }
            anchorView = commonHeaderViewlocal.findViewById(R.id.id_ch_left_start)

            runnable = Runnable {
                customHandAnimation = findViewById(R.id.custom_hand)
                customHandAnimation?.visibility = View.VISIBLE
                customHandAnimation?.setParams(commonHeaderView!!.findViewById<View>(R.id.id_ch_left_start))
                customHandAnimation?.setAnimation(1000, Animation.INFINITE, 0.9f)
                customHandAnimation?.setCallBack(this)
            }
        }
        anchorView.post(runnable)
    }

    /**
     * Rebuilds the icon strip from scratch, so it can be called again after a language change. The
     * item animator is removed and this activity is added as an item touch listener, which is how
     * isThumbsDisabled blocks taps. Any exception is only printed, which can leave the strip
     * empty.
     */
    private fun setIconContainer() {

        try {
            val height = iconLayoutHeight

            val manager = LinearSmoothScrollManager(this, RecyclerView.HORIZONTAL, false)

            mIconAnimatorAdapter = CustomAnimatedViewAdapter(this@HomeActivity, this@HomeActivity)
            mIconAnimatorAdapter!!.setItemHeight(height)

            recycler = RecyclerViewBouncy(this@HomeActivity)
            val recyclerViewlocal = recycler!!
            recyclerViewlocal.addOnItemTouchListener(this@HomeActivity)
            recyclerViewlocal.setLayoutManager(manager)
            recyclerViewlocal.setItemAnimator(null)
            recyclerViewlocal.setAdapter(mIconAnimatorAdapter)

            // The old recycler is detached from the previous container before the field is pointed
            // at rl_icons; on the first call the field is still null.
            if (iconParentLayot != null) {
                iconParentLayot!!.removeAllViews()
            }

            iconParentLayot = findViewById(R.id.rl_icons)

            // Tablets use the full margin and phones 80% of it: a phone margin of 259 becomes 207.
            var marTop = 0
            if (DisplayHelper.isTablet()) {
                marTop = iconTopMargin
            } else {
                marTop = (iconTopMargin * 0.8).toInt()
            }

            LayoutHelper.initParams(iconParentLayot, 0, height, 0, marTop)
            iconParentLayot?.addView(recycler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also marks the activity as not stopped, since it runs on resume-like paths such as returning
     * from other screens. Header icon sizes scale with LayoutHelper.iconSize(): with 100, tablets
     * get a bottom size of 75 and a 185-wide right container, and phones get 97. The sound icon
     * drawable follows Game_music_key.
     */
    private fun setLogoImage() {
        AppState.isActivityStopped = false
        commonHeaderView = findViewById<CommonHeader?>(R.id.mHeader_view)
        val commonHeaderViewlocal = commonHeaderView

        commonHeaderViewlocal?.setLogoVisibility(true)

        commonHeaderView?.setCallbackListener(this)

        val bottom: Int
        if (DisplayHelper.isTablet()) {
            bottom = (LayoutHelper.iconSize() * 0.75f).toInt()
        } else {
            bottom = (LayoutHelper.iconSize() * 0.97).toInt()
        }

        if (DisplayHelper.isTablet()) {
            commonHeaderView?.setRightIconVisibility(R.drawable.g_icon, "", 0, "")
            LayoutHelper.initParams(
                    findViewById<ImageView>(R.id.id_ch_right_start_img),
                    0,
                    (LayoutHelper.iconSize() * 0.9f).toInt()
            )
            LayoutHelper.initParams(
                    findViewById<ImageView>(R.id.id_ch_right_end),
                    0,
                    bottom
            )
            LayoutHelper.initParams(
                    findViewById<LinearLayout>(R.id.id_ch_right),
                    (LayoutHelper.iconSize() * 1.85f).toInt()
            )
            commonHeaderView?.setCallbackListener(this)
            commonHeaderView?.setLeftSoundIconVisibility(
                    if ((PreferenceData.getInstance()
                            .getBooleanData("Game_music_key") == true)
                    ) R.drawable.ic_key_sound_enable else R.drawable.ic_key_sound_disable, 0, ""
            )
            LayoutHelper.initParams(
                    findViewById<CustomTextView>(R.id.id_ch_left_txt),
                    0,
                    (LayoutHelper.iconSize() * 0.30f).toInt()
            )

            LayoutHelper.initParams(
                    findViewById<ImageView>(R.id.id_ch_back),
                    (LayoutHelper.iconSize() * 2f).toInt()
            )
        } else {
            LayoutHelper.initParams(
                    findViewById<ImageView>(R.id.id_ch_left_start_img),
                    0,
                    bottom
            )
            LayoutHelper.initParams(
                    findViewById<LinearLayout>(R.id.id_ch_left_start),
                    (LayoutHelper.iconSize() * 1.85f).toInt()
            )
            commonHeaderView?.setPhoneLeftIconVisibility(
                    R.drawable.g_icon,
                    if ((PreferenceData.getInstance().getBooleanData(
                            "Game_music_key"
                        ) == true)
                    ) R.drawable.ic_key_sound_enable else R.drawable.ic_key_sound_disable
            )
            LayoutHelper.initParams(
                    findViewById<ImageView>(R.id.id_ch_left_end_img),
                    0,
                    (LayoutHelper.iconSize() * 0.9f).toInt()
            )
        }
    }

    /**
     * Blocks all touches at window level while the startup dialogs are decided, then after
     * BOTTOM_NOTIFY_TIME_DELAY ms does nothing if the activity is already closing. If a video
     * language was already chosen it goes on to checkForUpdate(false); otherwise it shows the
     * language chooser, and the chain resumes when onDialogDismissed calls checkForUpdate(true).
     */
    private fun setMediaPlayer() {
        // in order to prevent from user action we have set not touchable
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        ThreadHelper.invokeOnUiThread(
                {
                    if (!isFinishing && !isDestroyed) {
                        Logger.log(
                                "CHOOSE_VIDEO_LANG_HOME_KEY",
                                "->" + PreferenceData.getInstance().getBooleanData("choose_video_lag_home")
                        )
                        if (PreferenceData.getInstance().getBooleanData("choose_video_lag_home")) {
                            checkForUpdate(false) // continue normal flow
                        } else {
                            try {
                                LanguageChooserDialog.getInstance(1)
                                    .show(supportFragmentManager, "LanguageChooserDialog")
                            } catch (e: Exception) {
                                // If the chooser cannot be shown, touch is restored so the screen
                                // is not left frozen.
                                Logger.logError(TAG, "setmediaplayer")
                                allowUserTouch()
                            }
                        }
                    }
                },
                BOTTOM_NOTIFY_TIME_DELAY.toLong()
        )
    }

    /**
     * Both defaults are written only when the key is missing, so a user's later choice is never
     * overwritten.
     */
    private fun setSoundEnabledAlways() {
        // sound effect always enabled
        if (!PreferenceData.getInstance().IsKeyContains("Game_sound_key")) {
            PreferenceData.getInstance().setBooleanData("Game_sound_key", true)
        }

        // Music effect always enabled
        if (!PreferenceData.getInstance().IsKeyContains("Game_music_key")) {
            PreferenceData.getInstance().setBooleanData("Game_music_key", true)
        }
    }

    /**
     * The promotion dialog appears only when the ad image loaded, no promotion was shown in this
     * instance, home is the current foreground activity, the plist enables custom ads and ad
     * details exist. isSpotifyAdFlag 0 is passed as its argument.
     */
    private fun showCustomAdDialog() {
        Logger.log(TAG, "showCustomAdDialog:")
        if (isAdAppLoaded && !isCustomAdsDisplayed &&
                (AppController.getInstance().currentActivity is HomeActivity) &&
                AppState.IsAppInForeground && PlistAdConfig.isCustomAdShown() && CustomAdHolder.INSTANCE.getCustomadDetails() != null
        ) {
            customPromotDialog = PromotionDialog()
            val bundle = Bundle()
            bundle.putInt("isSpotifyAdFlag", 0)
            customPromotDialog?.arguments = bundle

            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.commit()
            customPromotDialog?.show(fm, TAG)
            isCustomAdsDisplayed = true
        }
    }

    /**
     * Only for promo-code users and only once ever: the stored flag is set before the snackbar is
     * scheduled, so even a skipped snackbar is not retried. It also shortens the startup delay to
     * 10 ms. After 1000 ms the expiry date of the active subscription is shown, provided home is
     * still in front.
     */
    private fun showFreeTrialUserActivateNotify() {
        Logger.log(
                TAG,
                "showFreeTrialUserActivateNotify = " + ActiveUserType.isPromoCodeUser() +
                        ", FreeTrialUserNotify = " + PreferenceData.getInstance()
                    .getBooleanData("com.syvinor.free_trial_user_notify")
        )
        if (!ActiveUserType.isPromoCodeUser()) {
            return
        }

        if (PreferenceData.getInstance().getBooleanData("com.syvinor.free_trial_user_notify")) {
            return
        }
        /*Initialize free Trial User Notification*/

        PreferenceData.getInstance().setBooleanData("com.syvinor.free_trial_user_notify", true)

        BOTTOM_NOTIFY_TIME_DELAY = 10

        ThreadHelper.invokeOnUiThread(
                {
                    if ((((!isFinishing) && (AppState.IsAppInForeground)) && (AppController.getInstance().currentActivity is HomeActivity))) {
                        val baseSnakMsg = String.format(
                                Locale.ENGLISH,
                                getString(R.string.subs_trial_expires_on),
                                TimestampHelper.getInstance().convertTimeStampToDate(
                                        AppDataStore.getInstance().activeSubscriptionRecord.expiryTime,
                                        1
                                )
                        )
                        showSnackBar(baseSnakMsg, ContextCompat.getColor(this, R.color.app_orange_color))
                    }
                },
                1000
        )
    }

    /**
     * Decides whether the custom promotion ad is due. Offline, in the background or with custom
     * ads disabled, it only restores touch. Otherwise the stored session counter moves on each
     * launch: with a session count of 3 it goes 0→1, 1→2, 2→3, and at 3 the ad is due, so the
     * counter is reset to 0 and saved as 1. Users flagged new_user_app never have the ad come due,
     * but their counter still grows. The image load then ends in onResourceReady and
     * showCustomAdDialog.
     */
    private fun showKinderAppDialog(): Boolean {
        Logger.log(
                TAG,
                "showDialog 0: " + AppState.IsAppInForeground + ", " + PlistAdConfig.isCustomAdShown()
        )
        if (!AppState.IsAppInForeground || !PlistAdConfig.isCustomAdShown() || !NetworkInfoHelper.getInstance()
                        .checkInternetConnection(
                            this@HomeActivity
                        )
        ) {
            allowUserTouch()
            return false
        }

        var isAppInstalled = false
        // Only schemas starting with the app's own prefix are checked for installation; any other
        // advertised app counts as not installed.
        if (!AppUtils.isNullOrEmpty(CustomAdHolder.INSTANCE.getCustomadDetails()?.SchemaName)) {
            val schemaName = CustomAdHolder.INSTANCE.getCustomadDetails()?.SchemaName!!
            if (schemaName.startsWith("com.syvinor.")) {
                isAppInstalled = AppLauncher.appInstalledOrNot(
                        CustomAdHolder.INSTANCE.getCustomadDetails()?.SchemaName,
                        this
                )
            }
        }

        var sessionCount = PreferenceData.getInstance().getData("session_count")
        var showDialog = false
        Logger.log(TAG, "showDialog 1: $sessionCount")
        if (!PreferenceData.getInstance().getBooleanData("new_user_app")) {
            Logger.log(TAG, "showDialog 2: $sessionCount")
            if (sessionCount > 0 && ((sessionCount % PlistAdConfig.isCustomAdSessionCount().toInt()) == 0)) {
                Logger.log(TAG, "showDialog 3: $sessionCount")
                showDialog = true
                // the session counter starts over once the ad is due
                sessionCount = 0
            }
        }

        sessionCount++
        PreferenceData.getInstance().setData("session_count", sessionCount)

        if (!(isAppInstalled) && showDialog && CustomAdHolder.INSTANCE.getCustomadDetails() != null) {
            Logger.log(TAG, "ImageLink:: " + CustomAdHolder.INSTANCE.getCustomadDetails()?.ImageName)
            // Marks the load as the custom ad so onResourceReady shows the promotion dialog rather
            // than the in-app event dialog.
            otherAppAds = true
            Glide.with(this)
                    .load(
                            CustomAdHolder.INSTANCE.getCustomadDetails()?.ImageName
                    )
                    .skipMemoryCache(true)
                    .listener(this)
                    .submit()
        } else {
            allowUserTouch()
        }

        return isAppInstalled
    }

    /**
     * After BOTTOM_NOTIFY_TIME_DELAY ms it restores touch and shows at most one prompt. The order
     * is: new learning packs, new learning activities, the what's-new video list, the offline
     * validation prompt, the in-app event image and the custom ad. On the first ever call it only
     * marks WhatsNewVideoShown, skipping every what's-new check. needToShowKinderAppDialog true
     * skips all the what's-new dialogs.
     */
    private fun showSubscriptionAlertDialog(needToShowKinderAppDialog: Boolean) {
        ThreadHelper.invokeOnUiThread(
                {
                    // Re-enable foreground buttons
                    allowUserTouch()
                    if (!isActivityInForeground) return@invokeOnUiThread

                    /* Show what's New  */
                    if (!PreferenceData.getInstance().getBooleanData("WhatsNewVideoShown")) {
                        PreferenceData.getInstance()
                            .setBooleanData("WhatsNewVideoShown", true)
                    } else {
                        val learning = PreferenceData.getInstance()
                            .getStringData("latest_learning", "{}")
                        // With no stored data, "{}" is parsed, giving an object with no packs or
                        // activities.
                        val data = Gson().fromJson(learning, LConfigObj::class.java)
                        PackUtil.removeUnsupportedWhatsNewPacks(data.getNewPacks())
                        PackUtil.removeUnsupportedWhatsNewActivities(data.getNewActivities())
                        val learningNeedToShow =
                            PreferenceData.getInstance()
                                .getBooleanData("latest_learning_need_to_show")

                        Logger.log(TAG, "showWhatsNewLearning " + Gson().toJson(data))

                        // Packs take priority; activities are offered only when there are no
                        // packs. Either one clears the need-to-show flag so it appears once.
                        if (!needToShowKinderAppDialog && learningNeedToShow && (data.getNewPacks() != null) && data.getNewPacks().size > 0
                        ) {
                            PreferenceData.getInstance()
                                .removeKey("latest_learning_need_to_show")
                            WhatsNewVideoDialog.geLearningPacksInstance(
                                data.getNewPacks(), 2
                            )
                                .show(supportFragmentManager, "WhatsNewVideoDialogFragment")
                            Logger.log(TAG, "showWhatsNewLearning Activities")
                            return@invokeOnUiThread
                        } else if (!needToShowKinderAppDialog && learningNeedToShow && data.isPacksEmpty() && (data.getNewActivities() != null) && (data.getNewActivities()
                                .size > 0)
                        ) {
                            PreferenceData.getInstance()
                                .removeKey("latest_learning_need_to_show")
                            WhatsNewVideoDialog.geLearningPacksInstance(
                                data.getNewActivities(), 3
                            )
                                .show(supportFragmentManager, "WhatsNewVideoDialogFragment")
                            Logger.log(TAG, "showWhatsNewLearning Packs")
                            return@invokeOnUiThread
                        } else {
                            Logger.log(TAG, "showWhatsNewLearning not")
                            val videoLastShown = PreferenceData.getInstance()
                                .getTimeStamp("whats_new_video_dialog_shown_key")
                            val video_IDs: ArrayList<String> = ArrayList()
                            // Latest video ids are kept only if their properties are valid and
                            // they are not locked; an empty result skips the dialog.
                            for (currentId in ServerConfig.getInstance().latest_Video) {
                                if (AppDataStore.getInstance().getVideoPropertyKeyValid(currentId)) {
                                    video_IDs.add(currentId)
                                }
                            }
                            LockedVideoFilter.removeLockedVideos(video_IDs)
                            if (!needToShowKinderAppDialog
                                && (video_IDs.size > 0)
                                && TimestampHelper.getInstance().compareTwoTimeStamps(videoLastShown, 7)
                            ) {
                                // Stores the current time as the reference for the next
                                // compareTwoTimeStamps check.
                                PreferenceData.getInstance().setTimeStamp(
                                    "whats_new_video_dialog_shown_key",
                                    System.currentTimeMillis()
                                )
                                WhatsNewVideoDialog.getVideoInstance(video_IDs)
                                    .show(supportFragmentManager, "WhatsNewVideoDialogFragment")

                                Logger.log(TAG, "showWhatsNewVideo")
                                return@invokeOnUiThread
                            } else {
                                Logger.log(TAG, "showWhatsNewVideo not")
                            }
                        }
                    }
                    // Reached only when no what's-new dialog was shown, so the hand hint does not
                    // overlap one.
                    setHandAnimation()
                    if (AppConfig.PaidSubscriptionIsAvailable) {
                        if (!NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
                            Logger.log(
                                    TAG, "SubscriptionConstantData.PaidSubscriptionIsAvailable isFifteenDayValidation ---> " +
                                            AppConfig.isFifteenDayValidation
                            )
                            // Offline users are prompted only when both validation flags are set;
                            // this activity is passed as listener with code 1027. Offline without
                            // those flags nothing further is shown.
                            if (AppConfig.isFifteenDayValidation && AppConfig.isFifteenDaysValidationFromPlistFlag) {
                                SubscriptionManager.getInstance()
                                    .getSubscriptionValidation()
                                    .setActiveInternetView(
                                            this@HomeActivity,
                                            getString(R.string.enable_internet),
                                            "", getString(R.string.connect_to_internet),
                                            getString(R.string.continue_using_app), "", this,
                                            1027
                                    )
                                return@invokeOnUiThread
                            }
                        }

                        val isNetworkAvailable =
                            NetworkInfoHelper.getInstance()
                                .checkInternetConnection(this@HomeActivity)
                        if (isNetworkAvailable) {
                            // A pending deep-link event is shown instead of the holder's event;
                            // its one-shot flag is cleared and the image below is loaded.
                            if (
                                    !AppUtils.isNullOrEmpty(
                                        PreferenceData.getInstance()
                                            .getStringData("deeplink_inappeventTitle")
                                    ) && AppState.DeepLinkInAppEventNeedToShow
                            ) {
                                AppState.DeepLinkInAppEventNeedToShow = false
                            } else {
                                // The holder's event needs showevent 1 and a playlist name;
                                // otherwise the custom ad check runs instead.
                                if (InAppEventHolder.INSTANCE.getInAppEventDetails() == null) {
                                    showKinderAppDialog()
                                    return@invokeOnUiThread
                                }

                                if (InAppEventHolder.INSTANCE.getInAppEventDetails() == null || (InAppEventHolder.INSTANCE.getInAppEventDetails()!!
                                        .showevent != 1)
                                ) {
                                    showKinderAppDialog()
                                    return@invokeOnUiThread
                                }

                                if (AppUtils.isNullOrEmpty(InAppEventHolder.INSTANCE.getInAppEventDetails()!!.playlistName)
                                ) {
                                    showKinderAppDialog()
                                    return@invokeOnUiThread
                                }

                                // Shown when showEveryLaunch is 1 or the event version is newer
                                // than the stored one, which is then saved: stored 1.0 with event
                                // "1.1" shows it and saves 1.1; the next launch, 1.1 is not newer,
                                // so the custom ad check runs unless showEveryLaunch is 1.
                                if ((InAppEventHolder.INSTANCE.getInAppEventDetails() !=
                                            null) && (InAppEventHolder.INSTANCE.getInAppEventDetails()!!
                                        .showEveryLaunch == 1) ||
                                    InAppEventHolder.INSTANCE.getInAppEventDetails()?.version!!
                                        .toFloat() > PreferenceData.getInstance()
                                        .getVersionData("inappevent_version")
                                ) {
                                    PreferenceData.getInstance().setVersionData(
                                            "inappevent_version",
                                            InAppEventHolder.INSTANCE.getInAppEventDetails()?.version!!
                                                .toFloat()
                                        )
                                } else {
                                    showKinderAppDialog()
                                    return@invokeOnUiThread
                                }
                            }

                            // Same image path as loadImage; a successful load ends in
                            // onResourceReady, which shows InAppEventDialog.
                            val obj = AppDataStore.getInstance()
                            val mUrl = obj.getmBaseThumbnailUrl() + "proappappevents/" +
                                    CategoryRepository.getInAppEventTitle("ImageUrl")
                            Glide.with(this@HomeActivity)
                                    .load(
                                            mUrl
                                    )
                                    .skipMemoryCache(true)
                                    .listener(this@HomeActivity)
                                    .submit()
                        }
                    } else {
                        showKinderAppDialog()
                    }
                },
                BOTTOM_NOTIFY_TIME_DELAY.toLong()
        )
    }

    /**
     * The download button plays the in-app event playlist named by the stored deep-link title,
     * starting at its first video, in the video player with request code 214. A missing title or
     * an empty playlist does nothing.
     */
    override fun OnCustomAdsBtnClicked(downloadBtnClicked: Boolean, inAppEventDialog: InAppEventDialog) {
        if (downloadBtnClicked) {
            // open playlist

            val bundle = Bundle()
            val mTitle = PreferenceData.getInstance()
                .getStringData("deeplink_inappeventTitle")
            if (!AppUtils.isNullOrEmpty(mTitle)) {
                val myPlayList = ArrayList(
                    CategoryRepository.getInAppEventListFromFile(
                        mTitle!!,
                        true
                    )
                )

                if (myPlayList.size > 0) {
                    bundle.putStringArrayList("myPlaylist", myPlayList)
                    bundle.putString("videoId", myPlayList[0])
                    bundle.putString("playingFromKey", mTitle)
                    bundle.putBoolean("isRecommendedList", false)
                    bundle.putString("player_language", ActiveUserType.getLanguage())
                    val intent =
                        Intent(this, VideoPlayerActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("player_property", bundle)
                    startActivityForResult(intent, 214)
                }
            }
        }
    }

    /**
     * In the foreground the subscription is checked again at once; otherwise the check is deferred
     * through isNetworkDialogNeedToShown, which onResume reads 100 ms after resuming.
     */
    override fun OnDateTimeChanged() {
        Logger.log(
                TAG,
                "OnNetworkChanged OnDateTimeChanged 1" + AppState.IsAppInForeground
        )
        if (AppState.IsAppInForeground) {
            AppConfig.isNetworkDialogNeedToShown = false
            SubscriptionManager.getInstance().getSubscriptionValidation()
                .SubscriptionValidationOnReEnterInApp(this)
        } else {
            AppConfig.isNetworkDialogNeedToShown = true
        }
    }

    /**
     * Same foreground and deferral rule as OnDateTimeChanged; the network state is also forwarded
     * to the Spotify audio controller when it exists.
     */
    override fun OnNetworkChanged(isNetActive: Boolean) {
        super.OnNetworkChanged(isNetActive)
        Logger.log(
                TAG,
                "OnNetworkChanged video 1 " + AppConfig.isNetworkDialogNeedToShown
        )
        Logger.log(
                TAG,
                "OnNetworkChanged IsAppInForeground 1 " + AppState.IsAppInForeground
        )
        if (AppState.IsAppInForeground) {
            AppConfig.isNetworkDialogNeedToShown = false
            SubscriptionManager.getInstance().getSubscriptionValidation()
                .onNetworkChanged(isNetActive, this)
            val audioControllerFragment: SpotifyAudioController? = supportFragmentManager.findFragmentByTag(
                SpotifyAudioController.TAG) as SpotifyAudioController?
            if (audioControllerFragment != null) {
                audioControllerFragment.onNetworkChanged(isNetActive)
            }
        } else {
            AppConfig.isNetworkDialogNeedToShown = true
        }
    }

    /**
     * Touch comes back whatever the choice. Closing the dialog clears the reference and tag;
     * download goes through the parental gate with 201818, and the kept reference lets
     * parentalResult dismiss the dialog afterwards.
     */
    override fun OnPromotionBtnClicked(
        downloadBtnClicked: Boolean, customAdsDisplayDialog: PromotionDialog
    ) {
        allowUserTouch()
        this.customPromotDialog = customAdsDisplayDialog
        if (!downloadBtnClicked) {
            mSelectedTag = ""
            this.customPromotDialog = null
        } else {
            callParentalDialog(201818)
        }
    }

    override fun OnSubmitBtnClickListener(requestCode: Int) {
        parentalResult(requestCode)
    }

    /**
     * 1 opens the category screen at position 1, and 2 or 3 open learning, matching the values
     * passed to WhatsNewVideoDialog.geLearningPacksInstance; any other value just shows the hand
     * hint.
     */
    override fun callbackResult(p: Int) {
        when (p) {
            1 -> {
                AppState.catSelectPos = 1
                NavigateCategoryActivity(false)
            }

            2, 3 -> NavigateLearningActivity()
            else -> setHandAnimation()
        }
    }

    /**
     * Runs the action guarded by the parental check. For 201818 the ad link opens in a browser
     * only when link, name and type are all non-null, and the promotion dialog is dismissed in
     * every case.
     */
    private fun parentalResult(requestCode: Int) {
        when (requestCode) {
            20186 -> NavigateSettingsActivity()
            201818 -> {
                mSelectedTag = ""
                val customDetails = CustomAdHolder.INSTANCE.getCustomadDetails()
                if (customDetails == null) {
                    dismissCustomPromotDialog()
                } else if ((customDetails.ImageLink == null) || (customDetails.ImageName == null) || (customDetails.Type == null)) {
                    dismissCustomPromotDialog()
                } else {
                    AppLauncher.openBrowser(this, customDetails.ImageLink)
                    dismissCustomPromotDialog()
                }
            }

            20184 -> NavigateSubsScreenActivity(true)
        }
    }

    /**
     * Dismisses only a dialog that is currently visible; a hidden or already closed one is left
     * alone.
     */
    private fun dismissCustomPromotDialog() {
        if (this.customPromotDialog != null) {
            if (customPromotDialog!!.isVisible) {
                customPromotDialog!!.dismiss()
            }
        }
    }

    /**
     * Builds a view intent for the store's subscription page with this package as its id query.
     * The flags open it as a separate document task that keeps no history entry.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun rateIntentForUrl(): Intent {
        val url = String.format(
            Locale.ENGLISH,
            "%s?id=%s",
            "https://play.google.com/store/account/subscriptions",
            applicationContext.packageName
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        intent.addFlags(flags)
        return intent
    }

    /**
     * Icons are re-enabled before any branch. The Spotify login result (20201) returns early. A
     * result code of 20184 is handled as a welcome-screen result whatever the request code was,
     * before the request-code switch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log(
                "HomeActivity",
                "ActivityResultFor requestCode = $requestCode, resultCode = $resultCode"
        )

        enableIcons(true)
        if (20201 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                if (data.extras!!.containsKey("accessCode")) {
                    openSpotify(data.extras!!.getString("accessCode"))
                }
            }
            return
        }
        // Leaving the parental screen without the 1801 success code drops parent mode.
        if (requestCode == 20192 && resultCode != 1801 && ActiveUserType.isParentMode()) {
            Logger.log(
                "HomeActivity",
                "ActivityResultFor sssss = " + requestCode + ", resultCode = " + resultCode
            )
            ActiveUserType.setParentMode(false)
        }

        if (resultCode == 20184) {
            ActivityResultForWelcome(data)
            return
        }
        when (requestCode) {
            202 -> {
                if (AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                    setMediaPlayer()
                }
            }
            20187 -> {
                if (data != null && (data.extras != null) && data.extras!!.containsKey("SelectedCatPos")) {
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                        .SubscriptionValidationOnReEnterInApp(this)
                }

                setLogoImage()
                setHandAnimation()
                pauseResumeSpotifyMusic(true)

                loadImage()
                getFullAcess()
            }
            20188 -> {
                if (resultCode == Activity.RESULT_OK) {
                    setLogoImage()
                }
                SubscriptionManager.getInstance().getSubscriptionValidation()
                    .SubscriptionValidationOnReEnterInApp(this)
                AppState.isLocaleCBAndLearning = false
                pauseResumeSpotifyMusic(true)
                loadImage()
                getFullAcess()
            }
            // An app_permission_cancel extra that is true ends the app and its process; the same
            // extra set to false does nothing, and no extra at all moves on to the splash video.
            20181 -> {
                if (data != null && data.extras != null && data.extras!!.containsKey("app_permission_cancel")) {
                    if (data.extras!!.getBoolean("app_permission_cancel")) {
                        finish()
                        Process.killProcess(Process.myPid())
                    }
                } else {
                    NavigateSplashVideoActivity()
                }
            }
            20182 -> ActivityResultForSplashVideo()
            20183, 20184 -> ActivityResultForWelcome(data)
            20191 -> LocaleHelper.refreshLocale(baseContext, ActiveUserType.getLocaleLanguage())
            20192 -> {
                Logger.logError(
                        "111AppTimerAppBaseActivity",
                    "HomeActivity onActivityResult:: requestCode:: $requestCode\tresultCode:: $resultCode"
                )

                // Only the 1801 result opens the manage settings screen; isThumbsDisabled stays
                // true until the next onResume.
                if (resultCode == 1801) {
                    isThumbsDisabled = true
                    pauseResumeSpotifyMusic(true)

                    NavigateManageSettingsActivity()
                }
            }
            20193 -> {
                SubscriptionManager.getInstance().getSubscriptionValidation()
                    .SubscriptionValidationOnReEnterInApp(this)
                LocaleHelper.refreshLocale(baseContext, ActiveUserType.getLocaleLanguage())
                AppState.isLocaleCBAndLearning = false
                setHandAnimation()

                pauseResumeSpotifyMusic(true)
                loadImage()
                getFullAcess()
            }
            // Returning from manage settings rebuilds the header and the icon strip under the
            // refreshed locale.
            20194 -> {
                LocaleHelper.refreshLocale(baseContext, ActiveUserType.getLocaleLanguage())
                isThumbsDisabled = false
                setLogoImage()
                setIconContainer()
                pauseResumeSpotifyMusic(true)
                loadImage()
                getFullAcess()
                Logger.log("ActivityResultForM", "->MANAGE_ACTIVITY_RESULT_CODE")
            }
        }
    }

    /**
     * Back never reaches super: it closes the Spotify panel if open, else asks to exit with dialog
     * code 107, whose confirm button sends the user to the launcher.
     */
    override fun onBackPressed() {
        Logger.log(TAG, "Home Screen onBackPressed")
        enableIcons(true)

       if (!checkSpotifyIsOpen()) {
           SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
               this,
                getString(R.string.app_exit_caption),
                "",
                getString(R.string.spotify_quit_app_msg),
                       getString(R.string.app_needtoquit_btn_cap),
               getString(R.string.app_cancel_btn_cap),
               this,
                107
           );
       }
    }

    override fun onButtonClick(position: Int) {
        // Clicks at 5000 ms and then 5600 ms: the second is ignored; a click at 6100 ms plays the
        // sound.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {//Skip double click
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        SoundManager.playSound(R.raw.buttonclick)
    }

    override fun onCancelBtnClickListener(position: Int) {
        enableIcons(true)
    }

    /**
     * The home UI is not built here; it is built later from onActivityResult, once the splash
     * config and later screens report back. The access button listener set here plays no sound and
     * is replaced by getFullAcess.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val getfullaccess_w = (DeviceConfig.Width * 0.25).toInt()
        val fullaccess_h = (DeviceConfig.Height * 0.18).toInt()

        LayoutHelper.initParams(
                findViewById<ImageView>(R.id.button_access), getfullaccess_w,
                fullaccess_h, 0
        )

        findViewById<ImageView>(R.id.button_access).setOnClickListener {
            NavigationManager.getInstance().setSubscriptionActivity(this, true)
        }

        // The first-run hint flag is seeded only when absent, so the false set by
        // onParentLoginClicked persists.
        if (!PreferenceData.getInstance().IsKeyContains("HomeFirstTime")) {
            PreferenceData.getInstance().setBooleanData("HomeFirstTime", true)
        }

        // drop the stored subscription mode on installs without the APP_VERSION_58 key
        if (PreferenceData.getInstance().IsKeyContains("app_launch_first_time") && PreferenceData.getInstance().IsKeyContains(
                "SubscriptionMode"
            ) && !PreferenceData.getInstance().IsKeyContains("APP_VERSION_58")
        ) {
            PreferenceData.getInstance().removeKey("SubscriptionMode")
        }

        setSoundEnabledAlways()

        NavigateSplashConfigActivity()
    }

    /**
     * Releases what this activity set up: header views, the adapter, pending recycler handler
     * messages, the Spotify connection and the service, before super.onDestroy().
     */
    override fun onDestroy() {
        //To remove all callback from Home activity
        commonHeaderView?.removeAllViews()
        mIconAnimatorAdapter?.destroy()
        mIconAnimatorAdapter = null
        if (recycler != null) {
            recycler!!.adapter = null
            recycler!!.handler.removeCallbacksAndMessages(null)
        }
        val audioControllerFragment: SpotifyAudioController? =
            supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
        if (audioControllerFragment != null) {
            audioControllerFragment.pauseSpotify()
            audioControllerFragment.disconnectSpotify()
        }

        spotifyService?.let { stopService(it) }
        super.onDestroy()
    }

    /**
     * Every dismissal resumes the startup chain with needToShowKinderAppDialog true, so the
     * what's-new dialogs are skipped in that pass.
     */
    override fun onDialogDismissed(
        isPositiveBtnClicked: Boolean, tag: String?, data: Any?
    ) {
        checkForUpdate(true)
    }

    /**
     * Dispatches confirm buttons by dialog code; unknown codes return without action. Branches
     * that set intent fall through to the shared startActivity below, which ignores
     * ActivityNotFoundException.
     */
    override fun onDialogDownloadBtnClickListener(dialogCode: Int) {
        var intent: Intent? = null

        when (dialogCode) {
            20202 -> {
                val appPackageName =
                    resources.getString(R.string.spotify_app_package_name)
                AppLauncher.openOrDownloadOtherAppNavigation(
                    this,
                    appPackageName
                )
                return
            }

            // If the store page cannot be opened directly, the same intent is tried once more in
            // the shared block below.
            22052017 -> try {
                startActivity(rateIntentForUrl())
                return
            } catch (e: ActivityNotFoundException) {
                intent = rateIntentForUrl()
            }

            201816 -> {
                ActiveUserType.setParentMode(false)
                setLogoImage()
                AppUtils.stopVideoDownloadingProcess()
                Logger.log("homeScreenFrom", "->Loggout successfuly")
                return
            }

            201815 -> {
                NavigationManager.getInstance().setSubscriptionActivity(this, true)
                return
            }

            20203 -> {
                clickHomeIcons(mSelectedTag)
                return
            }

            // Exit confirmation: marks the activity as stopped and brings up the launcher home
            // screen in a new task instead of finishing.
            107 -> {
                AppState.isActivityStopped =
                    true
                intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            else -> return
        }

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * When the strip has more than 3 children, the tag is not MUSIC and Spotify is playing in the
     * visible audio container, the user is asked first. Confirming arrives as dialog code 20203,
     * which replays clickHomeIcons with the saved mSelectedTag.
     */
    override fun onIconAnimateEnd(pos: Int, tag: String) {
        Logger.log("onIconAnimateEnd home_activity", "::on icon clicked " + pos + ", tagval ->" + tag)
        mSelectedTag = tag

        val audioControllerFragment =
            supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
        val iconAdapter = mIconAnimatorAdapter
        // ask before leaving while Spotify is still playing
        if (iconAdapter != null && (iconAdapter.getChildCount() > 3) && (tag !=
                    "MUSIC") &&
            findViewById<View>(R.id.spotify_audio_container).visibility == View.VISIBLE && audioControllerFragment != null && audioControllerFragment.isPlayerStatePlaying()
        ) {
            SubscriptionManager.getInstance().getSubscriptionValidation()
                .setActiveInternetView(
                        this, getString(R.string.pause_spotify_cap), "",
                        getString(R.string.pause_spotify_msg),
                        getString(R.string.pause_spotify_negative_cap), getString(R.string.pause_spotify_positive_cap),
                        this, 20203
                )
            return
        }
        clickHomeIcons(tag)
    }

    /**
     * Taps are blocked for the length of the press animation; the click sound is skipped while the
     * first-run hand hint is active.
     */
    override fun onIconAnimateStart(position: Int, tag: String) {
        enableIcons(false)
        if (PreferenceData.getInstance().getBooleanData("HomeFirstTime")) {
            return
        }
        SoundManager.playSound(R.raw.click_down)
    }

    override fun onInterceptTouchEvent(
        rv: RecyclerView, e: MotionEvent
    ): Boolean {
        // Returning true claims the gesture, and since onTouchEvent does nothing the touch is
        // consumed.
        return isThumbsDisabled
    }

    /**
     * Toggles the stored music preference and swaps the icon in the view that setLogoImage sized
     * for it: id_ch_back on tablets, id_ch_left_end_img on phones. Music is stopped or resumed to
     * match.
     */
    override fun onLeftStartIconClicked() {

        Logger.log("Sound", "Sound")
        isMusicFlag = PreferenceData.getInstance().getBooleanData("Game_music_key")
        if (isMusicFlag) {
            PreferenceData.getInstance().setBooleanData("Game_music_key", false)
            findViewById<ImageView>(if (DisplayHelper.isTablet()) R.id.id_ch_back else R.id.id_ch_left_end_img).setImageResource(
                    R.drawable.ic_key_sound_disable
            )
            isMusicFlag = PreferenceData.getInstance().getBooleanData("Game_music_key")
            MusicPlayerManager.getInstance().stopMusic()
        } else {
            PreferenceData.getInstance().setBooleanData("Game_music_key", true)
            findViewById<ImageView>(if (DisplayHelper.isTablet()) R.id.id_ch_back else R.id.id_ch_left_end_img).setImageResource(
                    R.drawable.ic_key_sound_enable
            )
            isMusicFlag = PreferenceData.getInstance().getBooleanData("Game_music_key")
            MusicPlayerManager.getInstance().resumeMusic(this)
        }

    }

    /**
     * Hides the hand and clears HomeFirstTime, which ends the hand hints and lets the icon click
     * sound play.
     */
    override fun onParentLoginClicked() {
       Logger.log("login details",
               "->" + ActiveUserType.getParentSavedPinNumber() +
                       ", " + ActiveUserType.isParentMode()
       )
        customHandAnimation?.visibility = View.GONE
        SoundManager.playSound(R.raw.buttonclick)
        PreferenceData.getInstance().setBooleanData("HomeFirstTime", false)
    }

    override fun onPause() {
        super.onPause()
        AppState.isActivityStopped = true
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onResume() {
        // Set before super.onResume(), so the value is already in place when the base class
        // resumes.
        AppState.IsStartBgMusic=canPlayBgMusic
        super.onResume()
        enableIcons(true)
        if (isButtonClicked) {
            isButtonClicked = false
        }

        AppState.isActivityStopped = false
        try {
            val iconAdapter = mIconAnimatorAdapter
            // Resumes the looping icon animations of the item at adapter position 1. Each child of
            // its icon_layout is expected to be LinearLayout → RelativeLayout → LoopAnimImageView;
            // with 3 children, i runs 0, 1, 2. Any missing view or cast failure is swallowed.
            if ((iconAdapter != null) && (iconAdapter.getChildCount() > 1)) {
                val vh = recycler?.findViewHolderForAdapterPosition(1)
                if (vh is CustomAnimatedViewAdapter.CustomAnimatedViewHolder) {
                    val animatedView = vh.itemView.findViewById<CustomAnimatedView?>(
                        R.id.icon_layout
                    )
                    val childCount = animatedView?.childCount ?: 1
                    // resume the looping icon animations
                    if (childCount > 0) {
                        var i = 0
                        while (true) {
                            val child = vh.itemView.findViewById<CustomAnimatedView>(
                                R.id.icon_layout
                            )[i] as LinearLayout
                            ((child[0] as RelativeLayout)[0] as LoopAnimImageView).loopAnimController
                                .resume()
                            if (i >= childCount - 1) {
                                break
                            }
                            i++
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }

        Logger.log(TAG, "onResume 1 " + AppState.mAppBgUnPause)

        Logger.log("AppBaseActivity", "onResume 1")

        ThreadHelper.invokeOnUiThread(
                {
                    Logger.log(
                            TAG,
                            "isNetworkDialogNeedToShown " + AppConfig.isNetworkDialogNeedToShown
                    )
                    // Runs a subscription check that was deferred while the app was in the
                    // background; the flag is cleared first so it runs once.
                    if (AppConfig.isNetworkDialogNeedToShown) {
                        AppConfig.isNetworkDialogNeedToShown = false
                        SubscriptionManager.getInstance()
                            .getSubscriptionValidation()
                            .SubscriptionValidationOnReEnterInApp(
                            this@HomeActivity
                        )
                    }
                },
                100
        )

        runOnUiThread(
                {
                    Logger.log(
                            TAG,
                            "Home Screen OnResume ConstantData.isAppLaunching1 "
                    )
                    // Plays a notification video only after home has been built, and clears the id
                    // first so it plays once.
                    if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId) && (mBgLayout != null)) {
                        Logger.log(
                                TAG,
                                "Home Screen OnResume ConstantData.isAppLaunching2 "
                        )
                        val mLocalNotifyVideoId = AppState.LocalNotificationVideoId
                        AppState.LocalNotificationVideoId = null
                        LocalNotificationHelper.getInstance()
                            .LocalVideoNotifyPlayVideo(
                                mLocalNotifyVideoId!!,
                                false
                        )
                    }
                }
        )
    }

    override fun onRightEndIconClicked() {
        enableIcons(false)
        SoundManager.playSound(R.raw.buttonclick)
        Logger.log("login details",
            "->" + ActiveUserType.getParentSavedPinNumber() + ", " +
                    ActiveUserType.isParentMode()
        )
        // A parent with a PIN in parent mode is offered logout (code 201816); otherwise the end
        // notice may intercept, else the parental control screen opens.
        if (ActiveUserType.isParentModePinExist() && ActiveUserType.isParentMode()) {
            SubscriptionManager.getInstance().getSubscriptionValidation()
                .setActiveInternetView(
                        this, baseContext.getString(R.string.log_out_caption),
                        "", baseContext.getString(R.string.log_out_msg),
                        baseContext.getString(R.string.log_out_negative_btn), baseContext.getString(
                        R.string.log_out_positive_btn
                ), this, 201816
                )
        } else if (PlistAdConfig.isNoticeAdShown() && !AppConfig.PaidSubscriptionIsAvailable) {
            val modalFragment: DialogFragment = InAppEventDialog2()
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.commit()
            modalFragment.show(fm, "endNotice")
            enableIcons(true)
        } else {
            NavigateParentalControlActivity()
        }

    }

    override fun onRightStartIconClicked() {
    }

    override fun onStart() {
        super.onStart()
        AppState.isActivityStopped = false
    }

    override fun onSubmitBtnClickListener() {}

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onWhatNewReleaseDismissed() {
        setHandAnimation()
    }

    /**
     * Stops background music and embeds the Spotify fragment, passing the access code only when a
     * new fragment is created; an existing one is asked to check the followed playlist instead.
     * The container is made visible before the margins are recomputed, because the margin getters
     * read its visibility. If the audio container is already showing, the controller and service
     * are assumed to be running; otherwise they are added, and the service starts only if no
     * intent is held.
     */
    @SuppressLint("CommitTransaction")
    private fun openSpotify(accessCode: String?) {
        Logger.log("openSpotify", "SpotifyPlayerController openSpotify1 accessCode $accessCode")
        AppState.IsStartBgMusic = false
        canPlayBgMusic = false
        MusicPlayerManager.getInstance().pauseMusic()
        val fragmentByTag = supportFragmentManager.findFragmentByTag("SpotifyFragment") as SpotifyFragment?
        if (fragmentByTag == null || !fragmentByTag.isVisible) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.spotify_fragment_container, SpotifyFragment.newInstance(accessCode), "SpotifyFragment")
                .commit()
        }
        fragmentByTag?.validateFollowPlaylist()
        findViewById<View>(R.id.spotify_fragment_container).visibility = View.VISIBLE
        LayoutHelper.initParams(iconParentLayot, 0, 0, 0, iconTopMargin)
        if (DisplayHelper.isTablet()) {
            LayoutHelper.initParams(findViewById<ImageView>(R.id.button_access), 0, 0, 0, getAccessTopMargin)
        } else {
            LayoutHelper.initParams(findViewById<ImageView>(R.id.button_access), 0, 0, 0)
        }
        if (findViewById<View>(R.id.spotify_audio_container).visibility == View.VISIBLE) {
            return
        }
        val audioControllerFragment: SpotifyAudioController? = supportFragmentManager.findFragmentByTag(
            SpotifyAudioController.TAG) as SpotifyAudioController?
        findViewById<View>(R.id.spotify_audio_container).visibility = View.VISIBLE
        Logger.log("openSpotify", "SpotifyPlayerController openSpotify2")
        if (audioControllerFragment == null || !audioControllerFragment.isVisible || !audioControllerFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.spotify_audio_container, SpotifyAudioController(), SpotifyAudioController.TAG)
                .commit()
        }
        Logger.log("openSpotify", "SpotifyPlayerController openSpotify3")
        if (spotifyService == null) {
            val serviceIntent = Intent(baseContext, MyAppService::class.java)
            spotifyService = serviceIntent
            startService(serviceIntent)
        }
    }

    /**
     * Does nothing when no audio controller fragment exists, so callers can use it whether or not
     * Spotify was ever opened.
     */
    fun pauseResumeSpotifyMusic(isPause: Boolean) {
        val musicFragment: SpotifyAudioController? = supportFragmentManager.findFragmentByTag(
            SpotifyAudioController.TAG
        ) as SpotifyAudioController?
        if (musicFragment != null) {
            if (isPause) {
                musicFragment.pauseSpotify()
            } else {
                musicFragment.resumeSpotify()
            }
        }
    }

    companion object {

        /**
         * Kept in the companion so the flag is shared by every instance of this activity; onResume
         * copies it into AppState.IsStartBgMusic.
         */
        var canPlayBgMusic: Boolean = false
        private const val TAG = "HomeActivity"
    }
}

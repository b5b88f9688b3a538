/*
 * Shows the fun-learning screen: a horizontal, bouncy list of learning packs over a tiled
 * background, optionally preceded by an intro video with its own sound track. When the intro is
 * enabled, the list and header start hidden or offset and the video plays. Its completion starts
 * the title animation, and postEnterAnimation then slides everything in; only at that point does
 * it wire header clicks, resume music and deliver any deferred timer event. Pack lists and
 * background colours arrive through LearningPackViewModel LiveData, and tapping a pack opens it
 * with the colour at the same position. Whether the intro has finished is kept in instance state
 * and in the shared ActiveUserType flag, so it is not replayed after recreation.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.commons.view.InterceptorBouncyRecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.coloringbook.customview.CommonHeaderView
import state.AppState
import com.syvinor.nurseryrhymespro.customview.CommonHeader
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.learning.customview.LearningTitleAnimView
import com.syvinor.nurseryrhymespro.learning.customview.ZoomPlayerView_v2
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.model.LearningAnalyticsTempData
import com.syvinor.nurseryrhymespro.learning.service.FileDownloadService
import com.syvinor.nurseryrhymespro.learning.util.TileHelper
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.TrackActivityTask
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import listener.ItemClickListener
import logging.Logger
import app.layout.DisplayHelper
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import notification.LocalNotificationHelper
import d.c.b.l.a.LearnChildAdapter
import d.c.b.l.d.LearnPackLoader
import com.syvinor.nurseryrhymespro.learning.viewmodel.LearningPackViewModel
import app.layout.AnalyticsTracker
import app.layout.NavigationManager

/**
 * Acts as the listener for pack clicks, its own loader, the header, the title animation and the
 * zoom video player, so every callback of this screen lands in this class.
 */
class LearnChildActivity : AppBaseActivity(), ItemClickListener<LearnPackObj>,
    LoaderManager.LoaderCallbacks<Any>,
    CommonHeaderView.Listener,
    LearningTitleAnimView.Listener, CommonHeader.Listener,
    ZoomPlayerView_v2.Listener {
    private val mTag = "LearningActivity"

    private var mAdapter: LearnChildAdapter? = null
    private var mPackVM: LearningPackViewModel? = null
    private var _mTmpLearnBaseUrl: String? = null
    /**
     * Backing list handed to the adapter; the pack observer replaces its contents and then builds
     * a new adapter over it.
     */
    private val mPackList = ArrayList<LearnPackObj>()
    /**
     * Background colours indexed by pack position; onItemClick falls back to 0 when a position has
     * no colour.
     */
    private val mInitialBgColors = ArrayList<Int>()
    /**
     * Intro sound played alongside the video; it is started, paused and seeked from the video
     * callbacks, not from the lifecycle.
     */
    private var mIntroSoundMP: MediaPlayer? = null
    /**
     * Set when the session timer fires while the intro is still due; the end action in
     * postEnterAnimation forwards it to the base handler once the intro is over.
     */
    private var mShowTimesUpNeedToShow = false
    /**
     * True once the intro has run, or from the start when it is disabled; saved across recreation
     * and checked before resuming the video.
     */
    private var isVideoAnimationFinished: Boolean

    /**
     * Read from the shared flag at construction; initSavedState may override it before any view is
     * set up.
     */
    private var isVideoAnimationEnabled: Boolean = ActiveUserType.isFunLearningAnimNeedToShow
    private val jniBitmapHolder = JniBitmapHolder()

    /**
     * Kotlin runs initializers and init blocks in declaration order, so the enabled flag above is
     * already set here: with the intro disabled the animation counts as finished from the start.
     */
    init {
        isVideoAnimationFinished = !isVideoAnimationEnabled
    }

    /**
     * Sends a pending learning-activity record, stored as JSON under learn_analytics_temp_obj, to
     * TrackActivityTask and to analytics; nothing happens when the key is missing or empty.
     */
    private fun checkAndUpdateTrackActivityToServer() {
        val ad: String? =
            PreferenceData.getInstance().getStringData("learn_analytics_temp_obj")
        if (ad != null && ad.isNotEmpty()) {
            val gson: Gson = Gson()
            val clas: LearningAnalyticsTempData =
                gson.fromJson(ad, LearningAnalyticsTempData::class.java)
            TrackActivityTask().execute(
                clas.parentId,
                clas.id,
                clas.uniqueId,
                clas.label?.trim()
            )
            // Removed right after the task is queued, so a later onResume does not report the same
            // record again.
            PreferenceData.getInstance()
                .removeKey("learn_analytics_temp_obj")
            // The trimmed label is appended directly after "Activity Tracing" with no separator,
            // and the parent id goes in as the variant.
            AnalyticsTracker.getInstance().setEventName("Learning_Activities")
                .setId(clas.id)
                .setCategory("Activity Tracing" + clas.label?.trim())
                .setVariant(clas.parentId)
                .startTracking()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_child)
        // Saved state first, because initAnimViews branches on isVideoAnimationEnabled.
        initSavedState(savedInstanceState)
        init()
    }

    /**
     * Builds the tiled background, configures the header icons, prepares the intro views,
     * subscribes to the view model and starts the pack loader.
     */
    private fun init() {
        _mTmpLearnBaseUrl = AppDataStore.getInstance().getmBaseLearningUrl()
        // The screen-sized bitmap is handed to jniBitmapHolder and the Java object is recycled
        // straight away; the value returned by bitmapAndFree is passed with the pattern colour to
        // TileHelper.tiles to make the background.
        val bitmap =
            Bitmap.createBitmap(DeviceConfig.Width, DeviceConfig.Height, Bitmap.Config.ARGB_8888)
        jniBitmapHolder.storeBitmap(bitmap)
        bitmap.recycle()
        findViewById<ImageView>(R.id.bg)?.let { it ->
            val _color = ContextCompat.getColor(this, R.color.clr_flag_pattern_bg)
            val id = jniBitmapHolder.bitmapAndFree
            it.background = TileHelper.tiles(this, _color, id)
        }

        // Header icons are configured here, but its click listener is attached only after the
        // intro, or at once in initAnimViews when the intro is disabled.
        findViewById<CommonHeader>(R.id.common_header_layout)?.setLogoVisibility(true);
        findViewById<CommonHeader>(R.id.common_header_layout)?.setLeftIconVisibility(R.drawable.ic_tracing_back);
        findViewById<CommonHeader>(R.id.common_header_layout)?.setRightIconVisibility(
            R.drawable.ic_progress,
            getString(R.string.learning_progress), R.drawable.ic_simile,
            getString(R.string.my_activities)
        );

        initAnimViews()

        // The pack observer hides the progress wheel and rebuilds the list; the colour observer
        // fills mInitialBgColors.
        mPackVM = ViewModelProviders.of(this).get(LearningPackViewModel::class.java)
        mPackVM?.packDatas?.observe(this, mActsObserver)
        mPackVM?.bgColorDatas?.observe(this, mInitialColorsObserver)
        mPackVM?.loadActivities()
        // init runs on the main thread, so runOnUiThread executes the block immediately; loader id
        // 200 is served by onCreateLoader.
        runOnUiThread {
            this.loader(200, null, this)
        }
    }

     @SuppressLint("ResourceType")
    private fun initAnimViews() {
        ViewVisibilityUtils.showHideView(findViewById<ProgressWheel>(R.id.progress), true)
        findViewById<LearningTitleAnimView>(R.id.titleAnimView)
            ?.setCallback(this)
            ?.setText(getString(R.string.bubble_anim_learn_title), 0)
            ?.setAnimateTopDelay(1300)
            ?.let { it ->
                val r =
                    when {
                        DeviceConfig.DeviceRatio < 1.5 -> -1
                        DeviceConfig.DeviceRatio == 1.5 -> 0
                        else -> 1
                    }
                // The title settles 26% of the screen height down, e.g. a 1920 px screen gives
                // (1920 × 0.26).toInt() = 499.
                it.setViewFinalYOffset((DeviceConfig.Height * .26f).toInt())
            }

        if (isVideoAnimationEnabled) {
            ViewVisibilityUtils.showHideView(findViewById<ZoomPlayerView_v2>(R.id.videoView), true)
            ViewVisibilityUtils.showInvisibleView(findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler), false)
            ViewVisibilityUtils.showInvisibleView(findViewById<CommonHeader>(R.id.common_header_layout), false)

            // The list starts a full screen height below its place; postEnterAnimation animates
            // translationY back to 0.
            findViewById<ViewGroup>(R.id.childRecycler)?.let {
                it.translationY = DeviceConfig.Height.toFloat()
            }

            // Posted so it runs after layout, when the header height is known. The logo is lifted
            // up by that height and the other header parts and the progress wheel are faded to 0,
            // ready for postEnterAnimation to bring them back. The destroyed/finishing check skips
            // all this if the activity is already going away.
            findViewById<CommonHeader>(R.id.common_header_layout)?.post {
                if (!this@LearnChildActivity.isDestroyed && !this@LearnChildActivity.isFinishing) {
                    findViewById<CommonHeader>(R.id.common_header_layout)?.findViewById<ImageView?>(
                        R.id.id_ch_back
                    )?.alpha = 0f
                    findViewById<CommonHeader>(R.id.common_header_layout)?.findViewById<ImageView?>(
                        R.id.id_ch_logo
                    )?.translationY =
                        -(findViewById<CommonHeader>(R.id.common_header_layout)?.height ?: 0).toFloat()

                    findViewById<CommonHeader>(R.id.common_header_layout)?.findViewById<LinearLayout?>(
                        R.id.id_ch_right
                    )?.alpha = 0f

                    findViewById<CommonHeader>(R.id.common_header_layout)?.findViewById<LinearLayout?>(
                        R.id.id_ch_right_start
                    )?.alpha = 0f

                    findViewById<ProgressWheel?>(R.id.progress)?.alpha = 0f
                }
            }

            // Created here but started only from onVideoStarted, so the sound begins together with
            // the video.
            mIntroSoundMP = MediaPlayer.create(
                this, R.raw.intro_fun_learning_final
            )
            // This activity is registered as the player's listener, so onVideoStarted,
            // onVideoCompleted and onVideoError drive the next stages.
            findViewById<ZoomPlayerView_v2>(R.id.videoView)
                ?.zoom()
                ?.setVideoAssetName("fun_learning_final.mp4")
                ?.setonCompletedListener(this)
                ?.initPlayer()?.play()
        } else {
            // With no intro, header clicks are live at once; the title uses startAnimation(false)
            // here and startAnimation(true) after the video.
            findViewById<CommonHeader>(R.id.common_header_layout)?.setCallbackListener(this)
            findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.startAnimation(false)

        }
    }

    /**
     * Appends each emitted colour list to mInitialBgColors; null emissions are ignored.
     */
    private val mInitialColorsObserver = Observer<List<Int>> {
        it?.let { mInitialBgColors.addAll(it) }
    }
    /**
     * Every emission hides the progress wheel, even a null one; a non-null list replaces mPackList
     * and builds a fresh adapter.
     */
    private val mActsObserver = Observer<List<LearnPackObj>> { it ->
        ViewVisibilityUtils.showHideView(findViewById(R.id.progress), false)
        it?.let {
            mPackList.clear()
            mPackList.addAll(it)
            initChildModule()
        }
    }

    /**
     * Each call creates a new adapter and re-sets the layout manager and adapter on the list, so
     * the list shows the latest pack emission.
     */
    private fun initChildModule() {
        mAdapter = LearnChildAdapter(this, mPackList, this)
        // Item size is width / 2.15, so a little over two items fit across: 1080 px wide gives
        // 502.32, truncated to 502.
        val size: Double = DeviceConfig.Width.toDouble() / 2.15
        mAdapter?.setItemSize(size.toInt())

        val mLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.layoutManager =
            mLayoutManager
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.setHasFixedSize(true)
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.adapter = mAdapter
    }

    /**
     * With 3 colours, pos 2 picks mInitialBgColors[2] while pos 3 fails the size check and gives
     * 0; 20195 is passed to NavigationManager unchanged.
     */
    override fun onItemClick(id: Int, pos: Int, item: LearnPackObj) {
        val bgColorIndex =
            if (mInitialBgColors.isNotEmpty() && mInitialBgColors.size - 1 >= pos) {
                mInitialBgColors[pos]
            } else 0
        NavigationManager.getInstance().setLearnChildPacksActivity(
            this, item,
            bgColorIndex, 20195
        )
    }

    /**
     * Restores the learning base URL into AppDataStore and the intro-finished flag. The flag also
     * rewrites the shared flag and isVideoAnimationEnabled, so a recreated activity whose intro
     * had finished skips the video. It must run before initAnimViews.
     */
    private fun initSavedState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null)
            return
        if (savedInstanceState.containsKey("com.syvinor.nurseryrhymespro.constant.key.string_id")) {
            AppDataStore.getInstance().setmBaseLearningUrl(
                savedInstanceState.getString(
                    "com.syvinor.nurseryrhymespro.constant.key.string_id"
                )
            )
        }
        if (savedInstanceState.containsKey(PARAM_IS_VIDEO_ANIMATION_FINISHED)) {
            isVideoAnimationFinished =
                savedInstanceState.getBoolean(PARAM_IS_VIDEO_ANIMATION_FINISHED)
            ActiveUserType.isFunLearningAnimNeedToShow = !isVideoAnimationFinished
            isVideoAnimationEnabled = !isVideoAnimationFinished
        }
    }

    /**
     * Saves the URL captured in init and the current intro state under the same keys
     * initSavedState reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            "com.syvinor.nurseryrhymespro.constant.key.string_id", _mTmpLearnBaseUrl
        )
        outState.putBoolean(
            PARAM_IS_VIDEO_ANIMATION_FINISHED,
            isVideoAnimationFinished
        )
        super.onSaveInstanceState(outState)
    }


    /**
     * A 20184 result from a non-subscriber is forwarded through NavigationManager. Otherwise, for
     * request 20192 with a non-cancelled result, only result 1802 acts: it logs the
     * progress-report event and opens the progress screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.debug(mTag, "onActivityResult LChild $requestCode, resultCode -> $resultCode, mlist ->$mPackList")
        if (20184 == resultCode && !ActiveUserType.isSubscribedUser())
            NavigationManager.getInstance()
                .setActivityResult(
                    this,
                    20184
                )
        else if (requestCode == 20192
            && resultCode != Activity.RESULT_CANCELED
        )
            if (resultCode == 1802) {
                AnalyticsTracker.getInstance().setEventName("Learning_UI_Action").setId("Progress Report")
                    .setCategory("Fun Learning").startTracking()
                NavigationManager.getInstance().setProgressActivity(this)
            }
    }

    /**
     * Tablets start and stop the title and video in onStart/onStop, phones in onResume/onPause.
     * The video resumes only while the intro is unfinished and the player has not completed.
     */
    override fun onStart() {
        super.onStart()
        if (DisplayHelper.isTablet) {
            findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.start()
            if (!isVideoAnimationFinished
                && findViewById<ZoomPlayerView_v2>(R.id.videoView)?.isCompleted == false)
                findViewById<ZoomPlayerView_v2>(R.id.videoView)?.initPlayer()?.resume()
        }
    }

    override fun onResume() {
        // Set before super.onResume, so whatever runs there already sees whether the intro is
        // over; once it is, postEnterAnimation resumes the music itself.
        AppState.IsStartBgMusic = isVideoAnimationFinished
        super.onResume()
        if (!DisplayHelper.isTablet) {
            findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.start()
            if (!isVideoAnimationFinished
                && findViewById<ZoomPlayerView_v2>(R.id.videoView)?.isCompleted == false
            )
                findViewById<ZoomPlayerView_v2>(R.id.videoView)?.initPlayer()?.resume()
        }
        // Reports any learning record stored in preferences each time this screen comes back to
        // the foreground.
        checkAndUpdateTrackActivityToServer()
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.let {
            it.setPreventTouch(false)
        }

        runOnUiThread {
            Logger.debug(mTag, "${this@LearnChildActivity.javaClass} OnResume ConstantData.isAppLaunching1 ")
            // The pending notification video id is cleared before playback, so a repeated onResume
            // does not play it again.
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.debug(mTag, "${this@LearnChildActivity.javaClass} OnResume ConstantData.isAppLaunching2 ")
                val mlocalVideoId = AppState.LocalNotificationVideoId
                AppState.LocalNotificationVideoId = null
                LocalNotificationHelper.getInstance()
                    .LocalVideoNotifyPlayVideo(mlocalVideoId, false)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (DisplayHelper.isTablet) {
            // The player is released, not just paused; onStart rebuilds it through initPlayer
            // before resuming.
            findViewById<ZoomPlayerView_v2>(R.id.videoView)?.pause()?.releasePlayer()
            findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.stop()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paused on every device type, because the intro sound is a separate MediaPlayer from the
        // video.
        mIntroSoundMP?.pause()
        if (!DisplayHelper.isTablet) {
            findViewById<ZoomPlayerView_v2>(R.id.videoView)?.pause()?.releasePlayer()
            findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.stop()
        }

    }

    /**
     * Ignores presses within 1500 ms of the last tap recorded on the list, a timestamp shared with
     * the header icon handlers; the !! throws if the list view is not found.
     */
    override fun onBackPressed() {
        val mNow = SystemClock.elapsedRealtime()
        if (mNow - (findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.mLastTappedMillis)!!
            < 1500
        )
            return
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.markTapped()
        // On tablets the player is otherwise released only in onStop, so onStop is called directly
        // while a player exists.
        if(isVideoAnimationEnabled && DisplayHelper.isTablet) {
            if(findViewById<ZoomPlayerView_v2>(R.id.videoView)?.player!=null)
                onStop()
        }
        SoundService.playSound(applicationContext, R.raw.game_click_game_home)
        FileDownloadService.stop(this)
        finish()
    }

    /**
     * Frees the native bitmap, the intro sound and the title animation, stops downloads, clears
     * the background and lists, and drops the adapter and the pack observers.
     */
    override fun onDestroy() {
        super.onDestroy()
        jniBitmapHolder.freeBitmap()
        mIntroSoundMP?.release()
        mIntroSoundMP = null
        findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.destroy()
        FileDownloadService.stop(this)
        findViewById<ImageView>(R.id.bg)?.setBackground(null)
        mPackList.clear()
        mInitialBgColors.clear()
        mAdapter = null
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.adapter = null
        _mTmpLearnBaseUrl = null
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.release()
        mPackVM?.packDatas?.removeObservers(this)
        mPackVM = null
    }

    override fun onLeftIconClicked() {
        onBackPressed()
    }

    /**
     * Uses a 1000 ms debounce on the same shared timestamp, then passes 1802 to
     * setParentalActivity; onActivityResult opens the progress report when result 1802 returns for
     * request 20192.
     */
    override fun onRightIconClicked() {
        val mNow = SystemClock.elapsedRealtime()
        if (mNow - (findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.mLastTappedMillis)!!
            < 1000
        )
            return
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.markTapped()
        SoundManager.playSound(R.raw.gamebuttonclicked)
        NavigationManager.getInstance().setParentalActivity(
            this, false,
            1802
        )
    }

    /**
     * Does exactly what onRightIconClicked does.
     */
    override fun onRightEndIconClicked() {
        val mNow = SystemClock.elapsedRealtime()
        if (mNow - (findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.mLastTappedMillis)!!
            < 1000
        )
            return
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.markTapped()
        SoundManager.playSound(R.raw.gamebuttonclicked)
        NavigationManager.getInstance().setParentalActivity(
            this, false,
            1802
        )
    }

    override fun onLeftStartIconClicked() {
        onBackPressed()
    }

    /**
     * Uses the same 1000 ms debounce, then logs the My Activity event and opens that screen.
     */
    override fun onRightStartIconClicked() {
        val mNow = SystemClock.elapsedRealtime()
        if (mNow - (findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.mLastTappedMillis)!!
            < 1000
        )
            return
        findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler)?.markTapped()
        SoundManager.playSound(R.raw.gamebuttonclicked)
        AnalyticsTracker.getInstance().setEventName("Learning_UI_Action").setId("My Activity")
            .setCategory("Fun Learning").startTracking()
        NavigationManager.getInstance().setMyActivities(this)
    }

    /**
     * A LearnPackLoader is created for id 200, but its results are not used: onLoadFinished and
     * onLoaderReset are empty.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        Logger.info(mTag, "Loader timing:: onCreateLoader $id ${System.currentTimeMillis()}")
        return LearnPackLoader(this)
    }


    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }


    /**
     * While the intro still has to be shown, the timer event is only recorded; postEnterAnimation
     * passes it to the base handler at the end of the slide-in.
     */
    override fun onTimerFinished() {
        if (ActiveUserType.isFunLearningAnimNeedToShow) {
            Logger.info(mTag, "onTimerFinished if")
            mShowTimesUpNeedToShow = true
        } else {
            Logger.info(mTag, "onTimerFinished else")
            super.onTimerFinished()
        }
    }

    override fun onVideoStarted() {
        mIntroSoundMP?.start()
        Logger.info(mTag, "onVideoStarted")
    }

    /**
     * Seeks the intro sound to the video's current position in milliseconds so the two stay in
     * step after a resume; uses 0 when no player is present.
     */
    override fun onVideoResumed() {
        mIntroSoundMP?.seekTo(
            findViewById<PlayerView>(R.id.videoView)?.player?.currentPosition?.toInt() ?: 0)
        mIntroSoundMP?.start()
    }

    override fun onVideoPaused() {
        mIntroSoundMP?.pause()
    }

    /**
     * Releases the player and moves the title in front of it, with the shutter made transparent so
     * it does not cover the title. It then starts the title animation in its post-video variant.
     */
    override fun onVideoCompleted() {
        Logger.info(mTag, "onVideoCompleted")
        findViewById<ZoomPlayerView_v2>(R.id.videoView)?.releasePlayer()
        findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.bringToFront()
        findViewById<PlayerView?>(R.id.videoView)
            ?.setShutterBackgroundColor(Color.TRANSPARENT)
        findViewById<LearningTitleAnimView>(R.id.titleAnimView)?.startAnimation(true)
    }

    /**
     * On error the intro sound is stopped and released, and the screen moves on as if the video
     * had completed.
     */
    override fun onVideoError() {
        Logger.info(mTag, "onVideoError")
        mIntroSoundMP?.stop()
        mIntroSoundMP?.release()
        mIntroSoundMP = null
        onVideoCompleted()
    }

    @SuppressLint("ResourceType")
    override fun postEnterAnimation() {
        ViewVisibilityUtils.showInvisibleView(findViewById<ZoomPlayerView_v2>(R.id.videoView), false)
        ViewVisibilityUtils.showInvisibleView(
            findViewById<InterceptorBouncyRecyclerView>(R.id.childRecycler),
            true
        )
        ViewVisibilityUtils.showInvisibleView(findViewById<CommonHeader>(R.id.common_header_layout), true)
        if (ViewVisibilityUtils.WidgetVisible(findViewById(R.id.progress))) {
            ViewVisibilityUtils.showInvisibleView(findViewById<ProgressWheel>(R.id.progress), true)
        }

        findViewById<ViewGroup>(R.id.childRecycler)
            ?.animate()
            ?.translationY(0f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()
        findViewById<CommonHeader>(R.id.common_header_layout)?.findViewById<ImageView?>(R.id.id_ch_back)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()
        findViewById<CommonHeader>(R.id.common_header_layout)?.findViewById<ImageView?>(R.id.id_ch_logo)
            ?.animate()
            ?.translationY(0f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()

        findViewById<CommonHeader>(R.id.common_header_layout)?.findViewById<LinearLayout?>(R.id.id_ch_right)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()

        findViewById<ProgressWheel?>(R.id.progress)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()
        // Only this fade has an end action, so finishing the intro depends on id_ch_right_start
        // being present in the header.
        findViewById<CommonHeader?>(R.id.common_header_layout)?.findViewById<LinearLayout>(R.id.id_ch_right_start)?.let {
            it.animate()
                .alpha(1f)
                .setDuration(500)
                .setStartDelay(10)
                .withEndAction {
                    // Marks the intro done in both the field and the shared flag, so later
                    // lifecycle calls and recreations do not replay the video.
                    this.isVideoAnimationFinished = true
                    ActiveUserType.isFunLearningAnimNeedToShow = false
                    if (AppState.IsAppInForeground)
                        MusicPlayerManager.getInstance().resumeMusic(this)
                    // Header clicks are enabled only now, so the icons cannot be used while the
                    // intro is still running.
                    findViewById<CommonHeader>(R.id.common_header_layout)?.setCallbackListener(this)
                    // Delivers a timer event that arrived during the intro, once, by clearing the
                    // flag first.
                    if (mShowTimesUpNeedToShow) {
                        mShowTimesUpNeedToShow = false
                        super.onTimerFinished()
                    }
                }
                .start()
        }

    }

    companion object {
        /**
         * Bundle key for the intro-finished state, written in onSaveInstanceState and read in
         * initSavedState.
         */
        const val PARAM_IS_VIDEO_ANIMATION_FINISHED = "com.syvinor.nurseryrhymespro.isVideoAnimationFinished"
    }
}

package com.syvinor.nurseryrhymespro.learning.customview

import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import app.layout.LayoutHelper
import logging.Logger

class ZoomPlayerView_v2 : StyledPlayerView, Player.Listener {
    private var mCallback: PlaybackCallback? = null
    var isCompleted: Boolean = false
        private set
    /**
     * Read only by initPlayer, so setVideoAssetName has to be called before it.
     */
    private var fileName = ""
    /**
     * Written on each ready-but-not-playing event and read by resume.
     */
    private var mCurrPos: Long = 0
    /**
     * Never set back to true, not even by initPlayer, so only the first ready-and-playing event in
     * the view's life goes unreported.
     */
    private var isFirstTime = true

    constructor(context: Context) : super(context) {
        useController = false
        setShutterBackgroundColor(Color.WHITE)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        useController = false
        setShutterBackgroundColor(Color.WHITE)
    }

    /**
     * Releasing first means repeated calls never leave an older player attached, and clearing
     * isCompleted lets the new run report its own end.
     */
    fun initPlayer(): ZoomPlayerView_v2 {
        releasePlayer()
        isCompleted = false
        val videoSource = DataSource.Factory { AssetDataSource(context) }
        val mediaSource = ProgressiveMediaSource.Factory(videoSource).createMediaSource(MediaItem.fromUri("assets:///$fileName"))
        ExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory())))
        player = ExoPlayer.Builder(context).build()
        player?.addListener(this)
        (player as ExoPlayer?)?.prepare(mediaSource)
        return this
    }

    /**
     * Also usable when no player exists; setting player to null detaches it from the view, after
     * which isPlaying returns false and the controls do nothing.
     */
    fun releasePlayer() {
        if (player != null) {
            player?.stop()
        }
        if (player != null) {
            player?.release()
        }
        if (player != null) {
            player!!.removeListener(this)
        }

        player = null
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    fun onSeekProcessed() {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            3 -> {   // ready
                if (playWhenReady) {
                    // The first ready-and-playing event follows the start that play already
                    // announced through onVideoStarted, so it is not reported again as a resume.
                    if (isFirstTime) {
                        isFirstTime = false
                    } else mCallback?.onVideoResumed()
                } else {
                    // Example: after initPlayer, playWhenReady is still false, so reaching ready
                    // saves position 0 and fires onVideoPaused before anything has played.
                    mCurrPos = if (player != null) (player)?.getCurrentPosition()!! else 0
                    mCallback?.onVideoPaused()
                }
            }

            4 -> {   // ended
                Logger.log("111ZoomPlayerView", "onPlayerStateChanged:: " + playbackState + " -> onVideoCompleted")
                // Set here and cleared again by a later initPlayer().
                isCompleted = true
                mCallback?.onVideoCompleted()
            }
            else -> {
                Logger.log("111ZoomPlayerView", "onPlayerStateChanged else :: " + playbackState)
            }
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    fun setVideoAssetName(fileName: String): ZoomPlayerView_v2 {
        this.fileName = fileName
        return this
    }

    fun isPlaying(): Boolean {
        // Counts as playing only when the state is ready (3) and playWhenReady is true.
        return player != null && player!!.getPlaybackState() == 3 && player!!.getPlayWhenReady()
    }

    /**
     * The ready-and-not-playing event this causes is where the position gets saved and
     * onVideoPaused fires.
     */
    fun pause(): ZoomPlayerView_v2 {
        if (player != null) player?.setPlayWhenReady(false)
        return this
    }

    fun play() {
        // Does nothing while already playing; otherwise it rewinds to 0, and onVideoStarted fires
        // whenever a callback is set, even if no player exists.
        if (!isPlaying()) {
            if (player != null) player?.seekTo(0L)
            if (player != null) player!!.setPlayWhenReady(true)
            if (mCallback != null) {
                mCallback?.onVideoStarted()
            }
        }
    }


    fun resume() {
        // Seeks to the position saved on the last pause, which is 0 until a pause has been
        // recorded.
        if (!isPlaying()) {
            if (player != null) player?.seekTo(mCurrPos)
            if (player != null) player!!.setPlayWhenReady(true)
        }
    }

    fun setonCompletedListener(callback: PlaybackCallback?): ZoomPlayerView_v2 {
        mCallback = callback
        return this
    }

    fun zoom(): ZoomPlayerView_v2 {
        val deviceWidth = DeviceConfig.Width
        val deviceHeight = DeviceConfig.Height
        // Example: on a 1280x800 screen this is 720 ≤ 800, so the side is 1280 × 1.3020834 ≈
        // 1666.7, applied as 1666.
        val modifedHeight: Float = deviceWidth / 1920.0f * 1080.0f
        val modifedH: Float
        val modifedW: Float
        // Square side derived from the 1920x1080 video frame
        if (modifedHeight > deviceHeight) {
            if (deviceHeight / 1080.0f * 1920.0f < deviceWidth) {
                modifedH = 2.3148148f * deviceHeight
                modifedW = modifedH
            } else {
                modifedW = 0f
                modifedH = 0f
            }
        } else {
            modifedW = deviceWidth * 1.3020834f
            modifedH = modifedW
        }
        LayoutHelper.initParams(this, modifedW.toInt(), modifedH.toInt())
        return this

    }

    /**
     * Nothing in this class calls onVideoError.
     */
    interface PlaybackCallback {
        fun onVideoStarted()
        fun onVideoResumed()
        fun onVideoPaused()
        fun onVideoCompleted()
        fun onVideoError()
    }
}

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

class ZoomPlayerView : StyledPlayerView, Player.Listener {
    /**
     * Created in each constructor and nulled by destroy; setVideoAssetName and destroy use this
     * field, while play, pause and resume use the view's player property.
     */
    private var mPlayer: ExoPlayer? = null
    private var mCallback: CompletionListener? = null
    /**
     * Only ever set to true, by the ended state; nothing in this class resets it.
     */
    var isCompleted: Boolean = false

    constructor(context: Context) : super(context) {
        setShutterBackgroundColor(Color.WHITE)
        // The HTTP-capable default data source given here goes unused for assets, because
        // setVideoAssetName builds its own progressive source.
        mPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory())))
            .build()
        useController = false
        setPlayer(mPlayer)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setShutterBackgroundColor(Color.WHITE)
        mPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory())))
            .build()
        useController = false
        setPlayer(mPlayer)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // 4 is the ended state.
        if (playbackState == 4) {
            isCompleted = true
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    fun onSeekProcessed() {}

    fun setVideoAssetName(fileName: String) {
        val videoSource = DataSource.Factory { AssetDataSource(context) }
        val mediaSource = ProgressiveMediaSource.Factory(videoSource).createMediaSource(MediaItem.fromUri("assets:///$fileName"))
        // The listener is attached here, not in the constructor, so isCompleted only follows
        // playback once an asset has been set.
        if (mPlayer != null) mPlayer!!.addListener(this)
        mPlayer?.prepare(mediaSource)
    }

    fun pause() {
        // Net effect: pauses only when a player is set, is set to play when ready and its state is 3
        // (ready); otherwise it does nothing.
        if (player == null || player!!.playWhenReady) {
            if (player != null && player!!.playbackState == 3)
                player!!.playWhenReady = false
        }
    }

    /**
     * Does not seek, so playback continues from the current position, exactly as resume does.
     */
    fun play() {
        if (player != null) {
            player!!.playWhenReady = true;
        }
    }

    fun resume() {
        if (player != null) {
            player!!.playWhenReady = true
        }
    }

    fun setonCompletedListener(callback: CompletionListener?) {
    }

    /**
     * Stops before releasing, then detaches the listener and drops the reference.
     */
    fun destroy() {
        if (mPlayer != null) {
            mPlayer!!.stop()
        }
        if (mPlayer != null) {
            mPlayer!!.release()
        }
        if (mPlayer != null) {
            mPlayer!!.removeListener(this)
        }
        mPlayer = null
    }

    fun zoom() {
        val width = DeviceConfig.Width
        val height = DeviceConfig.Height
        // Height the 1920x1080 frame would take when scaled to the full device width.
        val videoHeight = width / 1920.0f * 1080.0f
        var modifiedH: Float
        var modifiedW: Float
        // Square side derived from the 1920x1080 video frame
        if (videoHeight > height) {
            // Worked example: for a 2400x1080 screen, videoHeight is 1350 > 1080 and 1920 < 2400,
            // so the side is 2.3148148 × 1080 ≈ 2500.
            if (height / 1080.0f * 1920.0f < width) {
                modifiedH = 2.3148148f * height
                modifiedW = modifiedH
            } else {
                modifiedW = 0.0f
                modifiedH = 0.0f
            }
        } else {
            // Worked example: for a 1920x1200 screen, videoHeight is 1080 ≤ 1200, so the side is
            // 1920 × 1.3020834 ≈ 2500.
            modifiedW = width * 1.3020834f
            modifiedH = modifiedW
        }
        // Both sizes are truncated by toInt before being applied.
        LayoutHelper.initParams(
            this, modifiedW.toInt(),
            modifiedH.toInt()
        )
    }

    /**
     * Declares no members.
     */
    interface CompletionListener
}

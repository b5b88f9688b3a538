package com.syvinor.nurseryrhymespro.spotify

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.layout.LayoutHelper
import app.ui.ResourceManager
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.PlayerState
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.utility.SpotifyDataHolder
import logging.Logger

/**
 * The music bar of the Spotify section. It connects to the Spotify app through the App Remote and
 * plays the plist's playlist from the shared playing position; its one button pauses and resumes.
 * The playlist screen asks it for another track, and the home screen pauses, resumes and
 * disconnects it.
 */
class SpotifyAudioController : BaseFragment2() {

    var spotifyAppRemote: SpotifyAppRemote? = null
    private var playerStateSubscription: Subscription<PlayerState>? = null
    private var isPlaying = false
    private var playPauseButton: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val controllerLayout = LinearLayout(inflater.context)
        controllerLayout.gravity = Gravity.CENTER
        val button = ImageView(inflater.context)
        button.setOnClickListener {
            SoundManager.playSound(R.raw.sfx_click)
            if (isPlaying) pauseSpotify() else resumeSpotify()
        }
        controllerLayout.addView(
            button,
            LinearLayout.LayoutParams(LayoutHelper.iconSize(), LayoutHelper.iconSize())
        )
        playPauseButton = button
        return controllerLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller opens together with the playlist screen.
        playlistScreenController(true)
        updatePlayPauseButton()
        connect()
    }

    override fun onDestroyView() {
        playPauseButton = null
        super.onDestroyView()
    }

    /**
     * On connection the playlist plays from the shared position. A failure is reported like an
     * error answer of the Web API: the playlist screen keeps error code 100 and the back key closes
     * Spotify with the connection-failed notice.
     */
    private fun connect() {
        val connectionParams = ConnectionParams.Builder(SpotifyAuthHelper.CLIENT_ID)
            .setRedirectUri(SpotifyAuthHelper.REDIRECT_URI)
            .showAuthView(true)
            .build()
        SpotifyAppRemote.connect(context ?: return, connectionParams, object : Connector.ConnectionListener {
            override fun onConnected(appRemote: SpotifyAppRemote) {
                Logger.log(TAG, "onConnected")
                spotifyAppRemote = appRemote
                playerStateSubscription = appRemote.playerApi.subscribeToPlayerState()
                    .setEventCallback { playerState ->
                        isPlaying = !playerState.isPaused
                        updatePlayPauseButton()
                    }
                refresh(SpotifyFragment.SPOTIFY_PLAYING_TRACK_URI_POS)
            }

            override fun onFailure(error: Throwable) {
                Logger.log(TAG, "onFailure $error")
                val spotifyFragment = fragmentManager?.findFragmentByTag(SpotifyFragment.TAG)
                if (spotifyFragment is SpotifyFragment) {
                    spotifyFragment.setErrorCode(100)
                }
                activity?.onBackPressed()
            }
        })
    }

    private fun updatePlayPauseButton() {
        playPauseButton?.setImageDrawable(
            ResourceManager.helper.getDrawable(
                context, if (isPlaying) R.drawable.pause_circle else R.drawable.play_circle
            )
        )
    }

    /**
     * Plays the track at position in the plist's playlist; it becomes the shared playing position.
     */
    fun refresh(position: Int) {
        val playlistURI = SpotifyDataHolder.INSTANCE.getSpotifyData()?.playlistURI ?: return
        spotifyAppRemote?.playerApi?.skipToIndex(playlistURI, position)
        SpotifyFragment.SPOTIFY_PLAYING_TRACK_URI_POS = position
    }

    fun pauseSpotify() {
        spotifyAppRemote?.playerApi?.pause()
    }

    fun resumeSpotify() {
        spotifyAppRemote?.playerApi?.resume()
    }

    fun isPlayerStatePlaying(): Boolean {
        return isPlaying
    }

    /**
     * The bar sits on the home screen once the playlist screen is collapsed.
     */
    fun homeScreenController() {
        playlistScreenController(false)
    }

    /**
     * Under the playlist screen the bar takes the list's colour, on the home screen the dark one.
     */
    fun playlistScreenController(isPlaylistScreen: Boolean) {
        view?.setBackgroundColor(
            ResourceManager.helper.getColor(
                context, if (isPlaylistScreen) R.color.spotify_list_bg else R.color.spotify_bg_top
            )
        )
    }

    /**
     * Stops listening to the player; the connection itself is closed by disconnectSpotify or by
     * SpotifyAppRemote.disconnect.
     */
    fun onDisconnected() {
        playerStateSubscription?.cancel()
        playerStateSubscription = null
        isPlaying = false
        updatePlayPauseButton()
    }

    fun disconnectSpotify() {
        SpotifyAppRemote.disconnect(spotifyAppRemote)
    }

    /**
     * When the network comes back, a lost connection is made again.
     */
    fun onNetworkChanged(isNetActive: Boolean) {
        if (isNetActive && spotifyAppRemote?.isConnected != true) {
            onDisconnected()
            connect()
        }
    }

    companion object {
        val TAG = "SpotifyAudioController"
    }
}

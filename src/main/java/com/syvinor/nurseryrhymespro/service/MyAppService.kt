/*
 * A started service that does nothing until the app's task is removed. It then connects to the
 * Spotify app without showing the auth view, pauses playback, disconnects and stops itself. A
 * failed connection is logged and also stops the service.
 */
package com.syvinor.nurseryrhymespro.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.syvinor.nurseryrhymespro.spotify.SpotifyAuthHelper
import logging.Logger

/**
 * Runs while the Spotify section is open. The music plays in the Spotify app, so when the user
 * swipes the app away the service pauses it there and stops.
 */
class MyAppService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The system does not restart it after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val connectionParams = ConnectionParams.Builder(SpotifyAuthHelper.CLIENT_ID)
            .setRedirectUri(SpotifyAuthHelper.REDIRECT_URI)
            .showAuthView(false)
            .build()
        SpotifyAppRemote.connect(this, connectionParams, object : Connector.ConnectionListener {
            override fun onConnected(spotifyAppRemote: SpotifyAppRemote) {
                spotifyAppRemote.playerApi.pause()
                SpotifyAppRemote.disconnect(spotifyAppRemote)
                // Stops only once the pause has been sent, so the service stays alive until the
                // connection callback arrives.
                stopSelf()
            }

            override fun onFailure(error: Throwable) {
                Logger.log(TAG, "onTaskRemoved onFailure $error")
                stopSelf()
            }
        })
    }

    companion object {
        private const val TAG = "MyAppService"
    }
}

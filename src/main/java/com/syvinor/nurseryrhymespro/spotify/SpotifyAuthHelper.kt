package com.syvinor.nurseryrhymespro.spotify

import android.app.Activity
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse

/**
 * The app's Spotify registration (client id and redirect URI), used by the sign-in and by the
 * App Remote connection. The client secret stays with the token swap server (proapicall.php).
 */
object SpotifyAuthHelper {
    const val CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID"
    const val REDIRECT_URI = "nurseryrhymespro://spotify-callback"

    /**
     * Reading the profile, following the playlist and controlling the Spotify app.
     */
    private val SCOPES = arrayOf("user-read-private", "playlist-modify-public", "app-remote-control")

    fun getAuthenticationRequest(type: AuthorizationResponse.Type, activity: Activity): AuthorizationRequest {
        return AuthorizationRequest.Builder(CLIENT_ID, type, REDIRECT_URI)
            .setScopes(SCOPES)
            .build()
    }
}

package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The signed-in user's profile; id is the Spotify user id.
 */
@Keep
data class SpotifyUser(
    val id: String
) : Serializable

package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The Web API's links to an object on the Spotify web player, under the key "spotify".
 */
@Keep
data class ExternalUrls(
    val spotify: String
) : Serializable

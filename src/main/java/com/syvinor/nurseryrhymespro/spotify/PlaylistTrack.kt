package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The track of one playlist entry. uri is the track's Spotify URI ("spotify:track:<id>"), and the
 * nested Albums must also be Serializable.
 */
@Keep
data class PlaylistTrack(
    val album: Albums,
    val duration_ms: Int,
    val name: String,
    val uri: String
) : Serializable

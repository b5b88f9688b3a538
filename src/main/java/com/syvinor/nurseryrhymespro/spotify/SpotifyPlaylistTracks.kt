package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One page of a playlist's entries. next is the URL of the following page and is null on the last
 * page; total counts the entries of all pages.
 */
@Keep
data class SpotifyPlaylistTracks(
    val items: ArrayList<PlaylistItem>,
    val next: String?,
    val total: Long
) : Serializable

/**
 * One playlist entry, which holds its track.
 */
@Keep
data class PlaylistItem(
    val track: PlaylistTrack
) : Serializable

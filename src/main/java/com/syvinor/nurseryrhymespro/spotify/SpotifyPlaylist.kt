package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A playlist of the Web API with the first page of its entries in tracks.
 */
@Keep
data class SpotifyPlaylist(
    val followers: Followers,
    val id: String,
    val images: List<Images>,
    val name: String,
    val tracks: SpotifyPlaylistTracks
) : Serializable

@Keep
data class Followers(
    val total: Int
) : Serializable

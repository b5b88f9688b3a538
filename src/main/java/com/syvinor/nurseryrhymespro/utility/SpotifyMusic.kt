package com.syvinor.nurseryrhymespro.utility

/**
 * Data class representing the model for Spotify music.
 */
data class SpotifyMusic(
    var Type: String? = null,
    var ID: String? = null,
    var playlistURI: String? = null,
    var SchemaName: String? = null,
    var TokenSwapURL: String? = null,
    var TokenRefreshURL: String? = null
)

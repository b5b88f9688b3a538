package com.syvinor.nurseryrhymespro.utility

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Data class representing the model for in-app events.
 *
 * @param playlistName Name of the playlist.
 * @param showevent Event is displayed or not.
 * @param showEveryLaunch Event is displayed every launch or not.
 * @param version Version of the event.
 */
@Keep
data class InAppEvent(
    @field:SerializedName("playlistname")
    val playlistName: String,

    @field:SerializedName("showevent")
    val showevent: Int = 0,

    @field:SerializedName("showeverylaunch")
    val showEveryLaunch: Int = 0,

    @field:SerializedName("version")
    val version: String
)

package com.syvinor.nurseryrhymespro.utility

import androidx.annotation.Keep
import r4.c_2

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
    @field:c_2("playlistname")
    val playlistName: String,

    @field:c_2("showevent")
    val showevent: Int = 0,

    @field:c_2("showeverylaunch")
    val showEveryLaunch: Int = 0,

    @field:c_2("version")
    val version: String
)

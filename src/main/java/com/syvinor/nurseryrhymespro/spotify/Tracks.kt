/*
 * Serializable record of one track's fields, with its length in milliseconds. @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class Tracks(
    val artists: List<Artists>,
    val available_markets: List<String>,
    val disc_number: Int,
    val duration_ms: Int,
    val explicit: Boolean,
    val external_urls: ExternalUrls,
    val href: String,
    val id: String,
    val is_local: Boolean,
    val name: String,
    val preview_url: String,
    val track_number: Int,
    val type: String,
    val uri: String
) : Serializable

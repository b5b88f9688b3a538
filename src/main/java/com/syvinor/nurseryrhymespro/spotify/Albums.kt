/*
 * Serializable album record nesting artists, images and external URLs, with market codes as plain
 * strings. release_date stays a String, and release_date_precision sits beside it as a separate
 * field.
 */
package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Albums(
    val album_group: String,
    val album_type: String,
    val artists: List<Artists>,
    val available_markets: List<String>,
    val external_urls: ExternalUrls,
    val href: String,
    val id: String,
    val images: List<Images>,
    val name: String,
    val release_date: String,
    val release_date_precision: String,
    val total_tracks: Int,
    val type: String,
    val uri: String
): Serializable

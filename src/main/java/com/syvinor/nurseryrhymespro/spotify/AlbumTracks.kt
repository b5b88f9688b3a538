/*
 * Serializable page of Tracks with its limit, offset, total and the next and previous strings, all
 * of them non-null.
 */
package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AlbumTracks(
    val href: String,
    val items: List<Tracks>,
    val limit: Int,
    val next: String,
    val offset: Int,
    val previous: String,
    val total: Int
): Serializable

/*
 * Serializable artist record with a name, id, type, URI, href and external URLs, kept intact by
 * @Keep.
 */
package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Artists(
    val external_urls: ExternalUrls,
    val href: String,
    val id: String,
    val name: String,
    val type: String,
    val uri: String
):Serializable

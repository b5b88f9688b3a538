/*
 * Serializable record holding an id, type, URI, href and external URLs; @Keep protects it from
 * shrinking.
 */
package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AddedBy(
    val external_urls: ExternalUrls,
    val href: String,
    val id: String,
    val type: String,
    val uri: String
): Serializable

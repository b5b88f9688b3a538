/*
 * Holds one image's url as a Serializable; @Keep shields it from shrinking.
 */
package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Images(
    val url: String
) : Serializable

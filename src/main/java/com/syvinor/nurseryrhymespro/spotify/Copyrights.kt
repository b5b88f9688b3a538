package com.syvinor.nurseryrhymespro.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Every field is a String, so no nested type has to be Serializable.
 */
@Keep
data class Copyrights(
    val text: String,
    val type: String
):Serializable

/*
 * One notification message entry, filled by matching JSON keys to these exact property names.
 */
package com.syvinor.nurseryrhymespro.utility

import androidx.annotation.Keep

@Keep
data class Message(
    var Id: String,
    var Videoid: String,
    var Type: String,
    var Title: String,
    var language: String,
    var Message: String
)

/*
 * Pairs an activity id with its trace count and tracing timestamp; SerializedName fixes the Gson
 * keys, and Keep protects the class from shrinking.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TrackDetails(
    @field:SerializedName("activityId") val activityId: String,
    @field:SerializedName("traceCount") var traceCount: Int,
    @field:SerializedName("tracingTimeStamp") var tracingTimeStamp: Long,
)

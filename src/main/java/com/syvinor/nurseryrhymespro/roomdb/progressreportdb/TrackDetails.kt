package com.syvinor.nurseryrhymespro.roomdb.progressreportdb

import androidx.annotation.Keep
import r4.c_2

/**
 * activityId is fixed, while the count and timestamp can be updated in place.
 */
@Keep
data class TrackDetails(
    @field:c_2("activityId") val activityId: String,
    @field:c_2("traceCount") var traceCount: Int,
    @field:c_2("tracingTimeStamp") var tracingTimeStamp: Long,
)

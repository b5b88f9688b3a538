package com.syvinor.nurseryrhymespro.learning.model

/**
 * A saved artwork of My Activities: its activity and pack, its name, the date shown, the screenshot path
 * and its rating.
 */
data class MyActivitiesItems(
    val activityId: String?,
    val packId: String?,
    val name: String?,
    val timestamp: String?,
    val imgPath: String,
    val rating: Int
)

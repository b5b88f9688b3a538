package com.syvinor.nurseryrhymespro.learning.model

/**
 * A progress event of a tracing activity left unsent (kept in the preferences as
 * "learn_analytics_temp_obj" and reported on the next start).
 */
data class LearningAnalyticsTempData(
    val parentId: String?,
    val id: String?,
    val uniqueId: String?,
    val label: String?
)

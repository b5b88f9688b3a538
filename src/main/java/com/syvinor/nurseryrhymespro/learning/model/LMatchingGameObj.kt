package com.syvinor.nurseryrhymespro.learning.model

import java.io.Serializable

/**
 * A matching game level: the number of items to match, its difficulty (EASY, MEDIUM, HARD) and how many
 * pictures its demo shows.
 */
data class LMatchingGameObj(val totalItems: Int, val difficulty: String, val totalDemoImages: Int) : Serializable

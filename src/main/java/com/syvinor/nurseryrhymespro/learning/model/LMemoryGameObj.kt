package com.syvinor.nurseryrhymespro.learning.model

import java.io.Serializable

/**
 * A memory game level: its grid (row × column cards), its difficulty (EASY … EXTREME) and how many cards
 * its demo shows.
 */
data class LMemoryGameObj(val row: Int, val column: Int, val difficulty: String, val totalDemoImages: Int) : Serializable

package com.syvinor.nurseryrhymespro.coloringbook.model

import java.io.Serializable

/**
 * A design pack of the colouring book, as the plist lists it under "CBPacks" (the property names
 * are the plist's keys), or a saved free drawing shown in the same list. CBPackFree is "FREE" for a
 * pack every user may open and absent for a members-only pack.
 */
data class CBPack(
    val PackUrl: String?,
    val PackTitle: String?,
    val PackId: String?,
    val CBPackFree: String?
) : Serializable

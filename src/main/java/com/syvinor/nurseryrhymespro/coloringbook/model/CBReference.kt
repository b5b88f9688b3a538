package com.syvinor.nurseryrhymespro.coloringbook.model

import java.io.Serializable

/**
 * The colouring-book part of the app's plist ("ColoringBook"), read with Gson; the property names
 * are the plist's keys.
 */
data class CBReference(val ColoringBook: ColoringBook) : Serializable

/**
 * The design packs of the colouring book ("CBPacks").
 */
data class ColoringBook(val CBPacks: ArrayList<CBPack>) : Serializable

/*
 * Describes one settings row by id, title, optional description, icon resource and optional value
 * label.
 */
package com.syvinor.nurseryrhymespro.settings.obj

import androidx.annotation.Keep

@Keep
data class PrefObj(val id: Int,
                   val title: String,
                   val desc: String?,
                   val resId: Int,
                   val defLabel: String? = null)

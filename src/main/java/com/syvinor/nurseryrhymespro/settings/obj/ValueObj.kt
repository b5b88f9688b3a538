/*
 * Holds a settings row's id, title, optional description text and icon resource.
 */
package com.syvinor.nurseryrhymespro.settings.obj

import androidx.annotation.Keep

@Keep
data class ValueObj(val id: Int,
                    val title: String,
                    val desc: String?,
                    val resId: Int)

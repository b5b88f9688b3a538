/*
 * Describes a settings row with an on/off switch; prefKey names the stored boolean, and defValue,
 * unlike the other fields, can be reassigned.
 */
package com.syvinor.nurseryrhymespro.settings.obj

import androidx.annotation.Keep

@Keep
data class SwitchPrefObj(val id: Int,
                         val title: String,
                         val desc: String,
                         val resId: Int,
                         val prefKey: String,
                         var defValue: Boolean)

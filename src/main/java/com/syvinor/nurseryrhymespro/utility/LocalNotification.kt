/*
 * Gson-parsed notification schedule; only "Type" is mapped explicitly, other keys match property
 * names.
 */
package com.syvinor.nurseryrhymespro.utility

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LocalNotification(@field:SerializedName("Type") var type: String, var Time: List<String>, var Days: List<Int>, val Messages: Array<Message>)

/*
 * Pairs a subscription id with a JSON object of its purchase history.
 */
package com.syvinor.nurseryrhymespro.subscription.model

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class PurchasedHistoryList(
    var mSubscriptionId: String,
    var JSONObjectHistory: JSONObject
)

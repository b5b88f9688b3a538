/*
 * Holds a purchase token paired with the subscription id it belongs to.
 */
package com.syvinor.nurseryrhymespro.subscription.model

import androidx.annotation.Keep

@Keep
data class PurchasedDataItem(
    var mPurchaseToken: String,
    var mSubscriptionId: String
)

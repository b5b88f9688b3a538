/*
 * Describes a subscription product with its display fields and trial and offer flags. It can also
 * carry optional Play pricing in skuDetails and the active purchase in activeSubDetails, and it is
 * serializable.
 */
package com.syvinor.nurseryrhymespro.subscription.model

import androidx.annotation.Keep
import app.billing.model.PurchaseInfo

@Keep
data class SubsProductObj(
        val id: String,
        val name: String,
        val desc: String,
        val gracePeriod:String,
        var isFreeTrialEnabled: Boolean? = false,
        var freeTrialPeriod: String  = "3",
        var subscriptionShow: Boolean? = false,
        val subscriptionOffer: String? = null,
        var monthlyOffer:String ? = null,
        var prevPrice:String ? = null,
        var additionalOffer:String ? = null,
        var skuDetails: SkuDetails? = null,
        var activeSubDetails: PurchaseInfo? = null):java.io.Serializable {


    companion object {
        /**
         * Creates a product with only id and name set. desc and gracePeriod are empty, the flags
         * are false and freeTrialPeriod is "3".
         */
        fun getInstance(id:String,name:String) :SubsProductObj {
            return SubsProductObj(id,name,"","")
        }
    }
}

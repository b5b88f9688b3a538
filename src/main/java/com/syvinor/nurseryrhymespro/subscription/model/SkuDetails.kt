/*
 * Builds a serializable product and price snapshot from a Play Billing ProductDetails. Price text,
 * micros and currency come from the first pricing phase of the first subscription offer. Id, type,
 * title and description are copied straight from the product. Pricing that cannot be resolved
 * falls back to empty strings or zero.
 */
package com.syvinor.nurseryrhymespro.subscription.model

import androidx.annotation.Keep
import com.android.billingclient.api.ProductDetails

@Keep
data class SkuDetails(val productId: String,
                      val type:String,
                      var price:String,
                      val priceMicros: Long = 0,
                      val currencyCode: String,
                      val title: String,
                      val description: String,
                      val freeTrialPeriod:String):java.io.Serializable{
    companion object {
        /**
         * Each step is null-safe, so a product with no subscription offer details comes back with
         * price "", priceMicros 0 and currencyCode "". A product with no offers is not treated as
         * an error.
         */
        fun getInstance(obj: ProductDetails): SkuDetails {
            var _priceAmountMicros: Long = 0
            var _currencyCode = ""
            var _formattedPrice = ""
            var _freeTrialPeriod = ""

            // first pricing phase of the first subscription offer, if any
            val fpOffer: ProductDetails.PricingPhase? =
                obj.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)

            //original price
            _formattedPrice = fpOffer?.formattedPrice ?: ""
            //price in micros-billingclient
            _priceAmountMicros = fpOffer?.priceAmountMicros ?: 0
            //currency code - billingclient
            _currencyCode = fpOffer?.priceCurrencyCode ?: ""

            fpOffer?.priceAmountMicros
            fpOffer?.priceCurrencyCode

            val _sku = obj.productId
            val _skuType = obj.productType
            val _skuTitle = obj.title
            val _skuDesc = obj.description
            // Arguments follow the constructor order. priceMicros is the price times one million,
            // so a phase priced 1.99 gives 1990000 alongside its formatted text.
            return SkuDetails(
                _sku,
                _skuType,
                _formattedPrice,
                _priceAmountMicros,
                _currencyCode,
                _skuTitle,
                _skuDesc,
                _freeTrialPeriod
            )
        }
    }

}

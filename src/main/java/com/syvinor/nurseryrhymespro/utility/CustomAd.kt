package com.syvinor.nurseryrhymespro.utility

import androidx.annotation.Keep

/**
 * Data class representing the custom advertisement model.
 */
@Keep
data class CustomAd(
    var ImageName: String? = null,
    var ImageLink: String? = null,
    var SchemaName: String? = null,
    var AdID: String? = null,
    var AdPriority: String? = null,
    var Type: String? = null,
    var DeepLink: String? = null,
    var SpotifyType: String? = null,
    var BrandID: String? = null
)

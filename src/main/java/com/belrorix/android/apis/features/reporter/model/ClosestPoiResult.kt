/*
 * Carries the nearest point of interest read from the Poi key, null unless one is set.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class ClosestPoiResult(
    @SerializedName("Poi")
    val value: AddressResult? = null
)

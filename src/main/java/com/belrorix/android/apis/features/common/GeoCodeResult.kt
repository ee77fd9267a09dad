/*
 * One geocoding result read from JSON: an optional formatted address and a place id.
 */
package com.belrorix.android.apis.features.common

import com.google.gson.annotations.SerializedName

data class GeoCodeResult(
    @field:SerializedName("formatted_address")
    val formattedAddress: String?,
    @field:SerializedName("place_id")
    val placeId: String
)

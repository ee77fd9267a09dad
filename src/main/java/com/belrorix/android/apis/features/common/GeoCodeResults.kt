/*
 * The top-level geocoding response; the results list is null when the field is absent.
 */
package com.belrorix.android.apis.features.common

import com.google.gson.annotations.SerializedName

data class GeoCodeResults(
    @field:SerializedName("results")
    val results: List<GeoCodeResult>?
)

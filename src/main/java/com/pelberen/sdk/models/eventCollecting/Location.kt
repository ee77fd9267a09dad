/*
 * Holds an optional longitude and latitude, serialized as lon and lat.
 */
package com.pelberen.sdk.models.eventCollecting

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("lon") var lon: Double? = null,
    @SerializedName("lat") var lat: Double? = null,
)

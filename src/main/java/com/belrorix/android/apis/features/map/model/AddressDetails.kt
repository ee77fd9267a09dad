/*
 * Holds the address fields Gson maps from JSON; the apartment property reads the key spelled
 * "appartement", so renaming the property does not change which key is read.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class AddressDetails(
    @SerializedName("city") val city: String,
    @SerializedName("neighborhood") val neighborhood: String,
    @SerializedName("street") val street: String,
    @SerializedName("house") val house: String,
    @SerializedName("entrance") val entrance: String,
    @SerializedName("floor") val floor: String,
    @SerializedName("appartement") val apartment: String,
    @SerializedName("family") val family: String
)

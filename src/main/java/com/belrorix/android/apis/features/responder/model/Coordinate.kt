/*
 * Holds one latitude and longitude pair, read from the JSON keys Lat and Long.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class Coordinate(@SerializedName("Lat") val lat: Double, @SerializedName("Long") val long: Double)

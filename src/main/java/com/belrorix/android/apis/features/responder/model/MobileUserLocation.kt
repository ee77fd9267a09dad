/*
 * Carries a mobile user's reported position, time and mobility as Gson maps it; every field is
 * nullable, and longitude reads the key Longtitude.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class MobileUserLocation(
    @SerializedName("MobileUserId") val mobileUserId: Long?,
    @SerializedName("Latitude") val latitude: Double?,
    @SerializedName("Longtitude") val longitude: Double?,
    @SerializedName("DateTime") val dateTime: Date?,
    @SerializedName("Mobility") val mobility: Int?
)

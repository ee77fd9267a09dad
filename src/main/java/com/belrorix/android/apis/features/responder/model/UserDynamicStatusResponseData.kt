package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Data class for User Dynamic Status Response.
 * Holds the details of the user's dynamic status.
 *
 * @property dynamicStatusId The id of the dynamic status.
 * @property statusDesc The description of the dynamic status.
 * @property icon The icon associated with the dynamic status.
 * @property allowText Indicates whether text is allowed for the dynamic status.
 * @property formatId The id of the format associated with the dynamic status.
 */
data class UserDynamicStatusResponseData(
    @SerializedName("dynamicStatusId") val dynamicStatusId: Int,
    @SerializedName("StatusDesc") val statusDesc: String,
    @SerializedName("Icon") val icon: String,
    @SerializedName("AllowText") val allowText: Boolean,
    @SerializedName("FormatId") val formatId: Int,
)

/*
 * Describes one email address of an asset, flagging whether it is primary and gets notifications,
 * with Gson mapping the PascalCase JSON keys.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class AssetEmail(
    @SerializedName("AssetId") val assetId: Long?,
    @SerializedName("IsPrimary") val isPrimary: Boolean,
    @SerializedName("EMail") val email: String,
    @SerializedName("EmailId") val emailId: Int?,
    @SerializedName("EmailNotification") val emailNotification: Boolean
)

/*
 * Describes one email address tied to an asset, read by Gson using the annotated names. When a
 * field is absent, it defaults to primary with notifications enabled and an emailId of 0.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName

data class EmailDescriptor constructor(

    @SerializedName("AssetId") val assetId: Int = 723,
    @SerializedName("AssetExternalId") val assetExternalId: String? = null,
    @SerializedName("IsPrimary") val isPrimary: Boolean = true,
    @SerializedName("EMail") val email: String = "",
    @SerializedName("EmailId") val emailId: Int = 0,
    @SerializedName("EmailNotification") val emailNotification: Boolean = true
)

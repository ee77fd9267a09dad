/*
 * Gson maps a phone record onto this data class, using the SerializedName keys rather than the
 * Kotlin property names.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * OrganizationId, PhoneNumber and both flags are non-null types, while AssetId, AssetPhoneId and
 * PhoneAreaCode may be null.
 */
data class AssetPhone(
    @SerializedName("OrganizationId")
    val organizationId: Int,

    @SerializedName("AssetId")
    val assetId: Long?,

    @SerializedName("AssetPhoneId")
    val assetPhoneId: Int?,

    @SerializedName("PhoneAreaCode")
    val phoneAreaCode: String?,

    @SerializedName("PhoneNumber")
    val phoneNumber: String,

    @SerializedName("IsPrimary")
    val isPrimary: Boolean,

    @SerializedName("SMSNotification")
    val smsNotification: Boolean
)

/*
 * Holds one phone record read from or written to JSON by Gson, with each property bound to a
 * PascalCase key; since every parameter has a default, Kotlin provides a no-argument constructor,
 * so keys missing from the JSON keep the defaults.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName

/**
 * Ids default to -1, the phone strings default to empty, and both flags default to true;
 * assetExternalId is the only property that can be null.
 */
data class PhoneDescriptor(
    @SerializedName("OrganizationId")
    val organizationId: Int = -1,
    @SerializedName("AssetId")
    val assetId: Int = -1,
    @SerializedName("AssetExternalId")
    val assetExternalId: String? = null,
    @SerializedName("AssetPhoneId")
    val assetPhoneId: Int = -1,
    @SerializedName("PhoneAreaCode")
    val phoneAreaCode: String = "",
    @SerializedName("PhoneNumber")
    val phoneNumber: String = "",
    @SerializedName("IsPrimary")
    val isPrimary: Boolean = true,
    @SerializedName("SMSNotification")
    val smsNotification: Boolean = true
)

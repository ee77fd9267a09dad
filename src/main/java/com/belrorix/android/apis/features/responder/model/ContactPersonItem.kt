/*
 * Models one contact person that Gson reads from JSON, with each property bound to the capitalised
 * key named in its @SerializedName.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is absent or null in the JSON leaves that property
 * null.
 */
data class ContactPersonItem(
    @SerializedName("ID") val id: Int?,
    @SerializedName("ContactKindID") val contactKindID: Int?,
    @SerializedName("MobileUserID") val mobileUserID: Int?,
    @SerializedName("Email") val email: String?,
    @SerializedName("AreaCode") val areaCode: String?,
    @SerializedName("PhoneNumber") val phoneNumber: String?,
    @SerializedName("FirstName") val firstName: String?,
    @SerializedName("LastName") val lastName: String?,
    @SerializedName("Description") val description: String?,
    @SerializedName("Link") val link: String?,
    @SerializedName("UserName") val userName: String?,
    @SerializedName("AssetId") val assetId: Int?,
)

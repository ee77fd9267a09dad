/*
 * Carries one record of an incident caller's contact details, with @SerializedName binding each
 * field to its JSON key so Kotlin names can differ from the wire format.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these non-null fields by reflection, so a key absent from the JSON can leave a String
 * null or an Int 0.
 */
data class IncidentCallers(
    @SerializedName("ID")
    val iD : Int,
    @SerializedName("ContactKindID")
    val contactKindId : Int,
    @SerializedName("MobileUserID")
    val mobileUserId : Int,
    @SerializedName("Email")
    val email : String,
    @SerializedName("AreaCode")
    val areaCode : String,
    @SerializedName("PhoneNumber")
    val phoneNumber : String,
    @SerializedName("FirstName")
    val firstName : String,
    @SerializedName("LastName")
    val lastName : String,
    @SerializedName("Description")
    val description : String,
    @SerializedName("Link")
    val link : String,
    @SerializedName("ContactKindDisplayName")
    val contactKindDisplayName : String,
    @SerializedName("UserName")
    val userName : String,
    @SerializedName("AssetId")
    val assetId : Int
)

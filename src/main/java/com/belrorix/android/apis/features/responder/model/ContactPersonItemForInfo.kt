/*
 * Models a fuller contact person record that Gson reads from JSON through the @SerializedName
 * keys. Besides the contact fields it shares with ContactPersonItem, it carries kind, object,
 * ordering, icon and comment data, plus a nested list of MissionContactPersonAction.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so missing keys come back as null. Here id is a Long, where
 * ContactPersonItem uses Int, and contactActions is null rather than empty when its key is absent.
 */
data class ContactPersonItemForInfo(
    @SerializedName("ID") val id: Long?,
    @SerializedName("ContactKindID") val contactKindID: Int?,
    @SerializedName("MobileUserID") val mobileUserID: Int?,
    @SerializedName("Email") val email: String?,
    @SerializedName("AreaCode") val areaCode: String?,
    @SerializedName("PhoneNumber") val phoneNumber: String?,
    @SerializedName("FirstName") val firstName: String?,
    @SerializedName("LastName") val lastName: String?,
    @SerializedName("Description") val description: String?,
    @SerializedName("UserName") val userName: String?,
    @SerializedName("Link") val link: String?,
    @SerializedName("KindDisplayName") val kindDisplayName: String?,
    @SerializedName("ObjectId") val objectId: Int?,
    @SerializedName("ObjectName") val objectName: String?,
    @SerializedName("Order") val order: Int?,
    @SerializedName("IsDispatchable") val isDispatchable: Boolean?,
    @SerializedName("IconUrl") val iconUrl: String?,
    @SerializedName("Comments") val comments: String?,
    @SerializedName("ContactActions") val contactActions: List<MissionContactPersonAction>?,
)

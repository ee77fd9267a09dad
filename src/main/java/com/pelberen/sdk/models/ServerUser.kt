/*
 * Gson model of a user record from the server, where each JSON key matches its property name and
 * missing keys leave their properties null.
 */
package com.pelberen.sdk.models

import com.google.gson.annotations.SerializedName

data class ServerUser(
    @SerializedName("role")
    val role: String? = null,
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("department")
    val department: String? = null,
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("shortCode")
    val shortCode: String? = null,
    @SerializedName("permission")
    val permission: String? = null,
    @SerializedName("availability")
    val availability: Int? = null,
    var pttState: PttState? = PttState.None
)

/*
 * Gson model of an incident member; every parameter has a default, so keys missing from the JSON
 * keep -1, empty strings or null.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class IncidentMember(
    @SerializedName("userId")
    val userId: Long = -1,

    @SerializedName("externalId")
    val externalId: String = "",

    @SerializedName("userDisplayName")
    val userDisplayName: String = "",

    @SerializedName("pictureUrl")
    val pictureUrl: String? = null,

    @SerializedName("userName")
    val userName: String = ""
)

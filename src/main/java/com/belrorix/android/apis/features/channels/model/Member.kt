/*
 * Gson model of a channel member read from capitalized JSON keys; absent keys keep the defaults
 * shown.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class Member (
    @SerializedName("ExternalId")
    val externalId: String = "",

    @SerializedName("Name")
    val name: String = "",

    @SerializedName("UserId")
    val userId: Long = -1,

    @SerializedName("PictureUrl")
    val pictureUrl: String? = null
)

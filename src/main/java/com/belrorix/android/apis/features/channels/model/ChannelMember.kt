/*
 * Gson-mapped channel member; only userId is required, and in the Kotlin constructor the other
 * profile fields default to null.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class ChannelMember(
    @SerializedName("externalId") var externalId: String? = null,
    @SerializedName("userId") var userId: Int,
    @SerializedName("userDisplayName") var userDisplayName: String? = null,
    @SerializedName("pictureUrl") var pictureUrl: String? = null,
    @SerializedName("userName") var userName: String? = null,
)

/*
 * Gson wrapper whose "Members" JSON key holds the channel member list.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class MembersResponse(
    @SerializedName("Members")
    val members: List<Member>
)

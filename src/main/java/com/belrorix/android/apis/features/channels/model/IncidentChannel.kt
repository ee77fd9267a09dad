/*
 * Gson model of an incident channel, like ChannelDetails but with read-only fields plus a creation
 * time, a visibility flag and an info text. Every field has a default, so the constructor can be
 * called with no arguments.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class IncidentChannel(
    @SerializedName("groupMembers") val groupMembers: List<IncidentMember> = emptyList(),
    @SerializedName("externalId") val externalId: String = "",
    @SerializedName("creationTime") val creationTime: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("entityId") val entityId: String = "",
    @SerializedName("icon") val icon: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("membersCount") val membersCount: Int = 0,
    @SerializedName("creatorId") val creatorId: Long = 0L,
    @SerializedName("isVisible") val isVisible: Boolean = false,
    @SerializedName("info") val info: String = "",
)

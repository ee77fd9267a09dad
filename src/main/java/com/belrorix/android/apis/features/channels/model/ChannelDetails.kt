/*
 * Gson-mapped channel detail record holding the member list and the channel metadata, with
 * channelType turning the raw type string into a Channel.Type entry.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class ChannelDetails(
    @SerializedName("groupMembers") var groupMembers: List<ChannelMember> = mutableListOf(),
    @SerializedName("externalId") var externalId: String,
    @SerializedName("name") var name: String,
    @SerializedName("type") var type: String = "department",
    @SerializedName("entityId") var entityId: String,
    @SerializedName("icon") var icon: String? = null,
    @SerializedName("location") var location: String? = null,
    @SerializedName("status") var status: Int = 0,
    @SerializedName("membersCount") var membersCount: Int = 0,
    @SerializedName("creatorId") var creatorId: Int = 0,
) {
    /**
     * Compares type with each Channel.Type value; any string that no entry matches falls back to
     * Group.
     */
    val channelType: Channel.Type
        get() = Channel.Type.entries.find { it.value == type } ?: Channel.Type.Group

    companion object {
        /**
         * Blank instance in which every string, including icon and location, is empty rather than
         * null, and all counts are zero.
         */
        val EMPTY = ChannelDetails(emptyList(), "", "", "", "", "", "", 0, 0, 0)
    }
}

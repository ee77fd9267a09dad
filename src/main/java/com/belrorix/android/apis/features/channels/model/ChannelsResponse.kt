/*
 * Maps the JSON "groups" array onto a list named channels.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class ChannelsResponse(
    @SerializedName("groups") val channels: ArrayList<Channel> = arrayListOf(),
)

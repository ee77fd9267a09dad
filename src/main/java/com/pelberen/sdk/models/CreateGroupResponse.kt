/*
 * Holds the GroupId from a JSON reply, and it stays null when that key is absent.
 */
package com.pelberen.sdk.models

import com.google.gson.annotations.SerializedName

data class CreateGroupResponse(
    @SerializedName("GroupId")
    val groupId: String? = null
)

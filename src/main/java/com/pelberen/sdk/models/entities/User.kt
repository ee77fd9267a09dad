package com.pelberen.sdk.models.entities

import com.google.gson.annotations.SerializedName

/**
 * The user a task names as its creator, updater or dispatcher.
 */
data class User(
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("display_name")
    var displayName: String? = null,
)

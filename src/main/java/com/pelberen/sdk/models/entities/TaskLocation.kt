package com.pelberen.sdk.models.entities

import com.google.gson.annotations.SerializedName

/**
 * The postal address of a task.
 */
data class TaskLocation(
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("street")
    var street: String? = null,
    @SerializedName("house_number")
    var houseNumber: String? = null,
)

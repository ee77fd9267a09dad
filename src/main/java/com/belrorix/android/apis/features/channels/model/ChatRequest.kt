/*
 * Request body with an optional name and address and a required list of member ids held as Long
 * values.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName

data class ChatRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("members") val members: List<Long>,
)

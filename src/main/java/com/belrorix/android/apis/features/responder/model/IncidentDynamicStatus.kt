/*
 * Holds one dynamic status entry decoded by Gson: its id, icon URL, description and user text.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and userId is a Long while dynamicStatusId is an Int.
 */
data class IncidentDynamicStatus(
    @SerializedName("DynamicStatusId")
    val dynamicStatusId: Int?,
    @SerializedName("IconUrl")
    val iconUrl: String?,
    @SerializedName("UserId")
    val userId: Long?,
    @SerializedName("StatusDesc")
    val statusDesc: String?,
    @SerializedName("UserText")
    val userText: String?
)

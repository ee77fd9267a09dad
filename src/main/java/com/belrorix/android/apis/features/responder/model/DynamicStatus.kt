/*
 * Holds one incident status entry parsed by Gson, with each property bound to its capitalized JSON
 * key through @SerializedName.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null instead of
 * failing the parse; callers must null-check flags such as showPopup and shouldUpdateUsers before
 * branching on them.
 */
data class DynamicStatus(
        @SerializedName("IncidentId")
    val incidentId: Long?,
        @SerializedName("DynamicStatusId")
    val dynamicStatusId: Int?,
        @SerializedName("IconUrl")
    val iconUrl: String?,
        @SerializedName("StatusDate")
    val statusDate: Date?,
        @SerializedName("UserId")
    val userId: Long?,
        @SerializedName("StatusDesc")
    val statusDesc: String?,
        @SerializedName("UserFirstName")
    val userFirstName: String?,
        @SerializedName("UserLastName")
    val userLastName: String?,
        @SerializedName("IncidentKindDesc")
    val incidentKindDesc: String?,
        @SerializedName("ShowPopup")
    val showPopup: Boolean?,
        @SerializedName("UserText")
    val userText: String?,
        @SerializedName("ShouldUpdateUsers")
    val shouldUpdateUsers: Boolean?
)

/*
 * Holds one organization configuration entry read by Gson, with each property bound to the JSON
 * key in its @SerializedName.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * Every field is nullable, so an absent key yields null.
 */
data class GetOrganizationConfigurationsResponse(
    @SerializedName("OrganizationId")
    val organizationId: Int?,
    @SerializedName("ConfigurationId")
    val configurationId: Int?,
    @SerializedName("ConfigurationValue")
    val configurationValue: String?,
    @SerializedName("UpdateTime")
    val updateTime: Date?,
    @SerializedName("UpdateName")
    val updateName: String?,
    @SerializedName("DefaultValue")
    val defaultValue: String?
)

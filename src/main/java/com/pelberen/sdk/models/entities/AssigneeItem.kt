/*
 * Gson-mapped assignee record with nullable fields; status and role stay raw strings rather than
 * enum values.
 */
package com.pelberen.sdk.models.entities

import com.google.gson.annotations.SerializedName

data class AssigneeItem(
    @SerializedName("id")           val id: String?,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("status")       val status: String?,
    @SerializedName("role")         val role: String?
)

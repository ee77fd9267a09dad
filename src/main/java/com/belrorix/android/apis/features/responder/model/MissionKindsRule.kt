/*
 * Carries one JSON rule record that Gson fills by matching each @SerializedName key, such as
 * "LimitETA" to limitETA, onto a nullable property.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class it gets value-based equals, hashCode and copy over all fifteen properties, and a
 * key absent from the JSON leaves its property null.
 */
data class MissionKindsRule(
    @SerializedName("MissionKindId") val missionKindId: Int?,
    @SerializedName("DepartmentId") val departmentId: Int?,
    @SerializedName("LimitETA") val limitETA: Int?,
    @SerializedName("LimitArea") val limitArea: Int?,
    @SerializedName("ETA") val eta: Int?,
    @SerializedName("DynamicStatusId") val dynamicStatusId: Int?,
    @SerializedName("DynamicStatusDesc") val dynamicStatusDesc: String?,
    @SerializedName("Timer") val timer: Int?,
    @SerializedName("IconCodeId") val iconCodeId: Int?,
    @SerializedName("Amount") val amount: Int?,
    @SerializedName("Name") val name: String?,
    @SerializedName("IconUrl") val iconUrl: String?,
    @SerializedName("RuleResourceType") val ruleResourceType: Int?,
    @SerializedName("RuleResourceTypeIconURL") val ruleResourceTypeIconURL: String?,
    @SerializedName("OrganizationId") val organizationId: Int?
)

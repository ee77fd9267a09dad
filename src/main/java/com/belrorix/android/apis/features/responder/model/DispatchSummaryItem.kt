/*
 * Describes one dispatch rule's state for an incident as Gson parses it: the resource's identity,
 * icon and polygon limit, counts of users needed, available and dispatched, and ETA, timer and
 * status codes. Every field is nullable, so an absent JSON key gives null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName strings, including the spelling AvailabeUsersCount, must match the server's
 * keys exactly. The Kotlin property names can be renamed without changing parsing.
 */
data class DispatchSummaryItem(
    @SerializedName(value = "IncidentID")
    val incidentID: Int?,
    @SerializedName(value = "RuleResourceID")
    val ruleResourceID: Int?,
    @SerializedName(value = "RuleResourceType")
    val ruleResourceType: Int?,

    @SerializedName(value = "RuleResourceIconID")
    val ruleResourceIconID: String?,
    @SerializedName(value = "RuleResourceName")
    val ruleResourceName: String?,
    @SerializedName(value = "IsRuleResourceLimitToPolygon")
    val isRuleResourceLimitToPolygon: Boolean?,
    @SerializedName(value = "UsersNeededCount")
    val usersNeededCount: Int?,
    @SerializedName(value = "Eta")
    val eta: Int?,
    @SerializedName(value = "AvailabeUsersCount")
    val availabeUsersCount: Int?,
    @SerializedName(value = "DispatchedUsersCount")
    val dispatchedUsersCount: Int?,
    @SerializedName(value = "Timer")
    val timer: Int?,
    @SerializedName(value = "DynamicStatusId")
    val dynamicStatusId: Int?,
    @SerializedName(value = "RuleRunning")
    val ruleRunning: Boolean?,
    @SerializedName(value = "DispatchStatus")
    val dispatchStatus: Int?
)

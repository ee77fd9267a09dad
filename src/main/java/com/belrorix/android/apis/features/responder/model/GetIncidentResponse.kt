/*
 * Holds one incident as Gson reads it from a JSON response. Each key named in @SerializedName
 * fills the matching property, and most properties are nested section objects or lists of items.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is missing from the JSON or sent as null yields null
 * instead of an error, and readers must check each one. The record carries two identifiers, the
 * string under "_id" and the number under "IncidentID", and each is read on its own.
 * "UsersActiveInIncident" and "UsersOnSite" parse into the same element type, so only the property
 * that holds a list tells the two apart.
 */
data class GetIncidentResponse(
    @SerializedName("_id")
    val id: String?,
    @SerializedName("DynamicFieldsSection")
    val dynamicFieldsSection: DynamicFieldsResponse?,
    @SerializedName("DynamicFieldsMultiSection")
    val dynamicFieldsMultiSection: DynamicFieldsMultiResponse?,
    @SerializedName("IncidentDetailsSection")
    val incidentDetailsSection: IncidentDetailsResponse?,
    @SerializedName("IncidentCommentSection")
    val incidentCommentSection: IncidentCommentsResponse?,
    @SerializedName("ContactPersonsSection")
    val contactPersonsSection: ContactPersonsResponse?,
    @SerializedName("IncidentAlertsSection")
    val incidentAlertsSection: IncidentAlertsSection?,
    @SerializedName("IncidentSearchFields")
    val incidentSearchFields: String?,
    @SerializedName("UsersForDispatchSummary")
    val usersForDispatchSummary: List<DispatchSummaryItem>?,
    @SerializedName("DispatchRulesParams")
    val dispatchRulesParams: List<DispatchRuleParameter>?,
    @SerializedName("UsersActiveInIncident")
    val usersActiveInIncident: List<UserActiveInIncident>?,
    @SerializedName("IncidentID")
    val incidentID: Long?,
    @SerializedName("InfoContacts")
    val infoContacts: List<ContactPersonItemForInfo>?,
    @SerializedName("MissionDispatchers")
    val missionDispatchers: List<MissionDispatcherItem>?,
    @SerializedName("UsersOnSite")
    val usersOnSite: List<UserActiveInIncident>?,
    @SerializedName("AssetsSection")
    val assetsSection: AssetsSection?,
    @SerializedName("DispatchRulesParametersSection")
    val dispatchRulesParametersSection: DispatchRulesParametersResponse?,
    @SerializedName("IncidentCountersSection")
    val incidentCountersSection: IncidentCountersSection?,
    @SerializedName("DispatcherLink")
    val dispatcherLink: String?,
    @SerializedName("IncidentDynamicStatusesSection")
    val incidentDynamicStatusesSection: IncidentDynamicStatusesSection?
)

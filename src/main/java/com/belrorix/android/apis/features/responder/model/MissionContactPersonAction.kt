/*
 * Holds one action recorded against a contact person or asset within an incident, together with
 * that person's details, the incident kind and a location. Gson maps it from JSON: each property
 * takes the key in its SerializedName annotation, so Kotlin property names can change without
 * changing the wire format.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * Every property is nullable because Gson fills fields reflectively and leaves any key missing
 * from the JSON as null rather than failing, so callers must null-check each value. As a data
 * class, equals and copy cover all these fields.
 */
data class MissionContactPersonAction(
    @SerializedName("OrganizationId") val organizationId: Int?,
    @SerializedName("IncidentId") val incidentId: Long?,

    @SerializedName("ContactPersonId") val contactPersonId: Int?,
    @SerializedName("AssetId") val assetId: Int?,

    @SerializedName("ActionTypeId") val actionTypeId: Int?,
    @SerializedName("ActionTypeGenericId") val actionTypeGenericId: Int?,
    @SerializedName("ActionTypeName") val actionTypeName: String?,
    @SerializedName("ActionFreeText") val actionFreeText: String?,
    @SerializedName("ActionTime") val actionTime: Date?,

    @SerializedName("AssignedId") val assignedId: String?,
    @SerializedName("ContactKindID") val contactKindID: Int?,
    @SerializedName("IconUrl") val iconUrl: String?,
    @SerializedName("FirstName") val firstName: String?,
    @SerializedName("LastName") val lastName: String?,
    @SerializedName("PhoneNumber") val phoneNumber: String?,
    @SerializedName("UserId") val userId: Long?,
    @SerializedName("OperatorMobileUserId") val operatorMobileUserId: Long?,
    @SerializedName("IncidentKindId") val incidentKindId: Int?,
    @SerializedName("IncidentKindDesc") val incidentKindDesc: String?,
    @SerializedName("IncidentKindIconId") val incidentKindIconId: Int?,
    @SerializedName("LogSourceType") val logSourceType: Int?,
    @SerializedName("Latitude") val latitude: Double?,
    // The server spells this key "Longtitude".
    @SerializedName("Longtitude") val longitude: Double?,
    @SerializedName("Street")
    val street: String?,
    @SerializedName("Comments") val comments: String?,
    @SerializedName("AgeInSeconds") val ageInSeconds: Int?
)

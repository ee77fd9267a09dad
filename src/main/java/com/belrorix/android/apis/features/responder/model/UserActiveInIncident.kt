package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * Represents a user who is actively involved in an incident.
 *
 * This data class models the structure of a user associated with an active incident.
 * It includes essential information such as user ID, name, icon, and contact details.
 * Additionally, it contains contextual information about the user's status in the incident,
 * such as their estimated time of arrival (ETA) and departments they belong to.
 *
 * @property userId The unique identifier of the user.
 * @property userName The name of the user.
 * @property userIconUrl The URL of the user's icon.
 * @property phoneNumber The user's phone number.
 * @property eta The estimated time of arrival for the user.
 * @property userStatus The current status of the user.
 * @property statusTime The time of the user's status.
 * @property isChangedByDispatcher Indicates whether the status was changed by a dispatcher.
 * @property statusIcon The icon representing the user's current status.
 * @property newMessagesCount The count of new messages for the user.
 * @property userStatusDesc A description of the user's status.
 * @property priority The priority of the user in the incident.
 * @property userStatusShortDesc A short description of the user's status.
 * @property isUnit Indicates whether the user is a unit.
 * @property unitID The ID of the unit.
 * @property isActiveInMission Indicates whether the user is active in the mission.
 * @property incidentId The ID of the incident the user is involved in.
 * @property assignedId The assignment ID.
 * @property userStatusId The ID of the user's status.
 * @property isManual Indicates whether the entry is manual.
 * @property isAutoDispatched Indicates whether the user was automatically dispatched.
 * @property userDepartmentNames The names of the departments the user belongs to.
 * @property userWaitingTime The user's waiting time.
 * @property userSkipTime The time when the user was skipped.
 * @property userLastDispatchRetryTime The last retry time for the user's dispatch.
 * @property fallbackActivated Indicates whether the fallback was activated for the user.
 */
data class UserActiveInIncident(
    @SerializedName("UserId") val userId: Long?,
    @SerializedName("UserName") val userName: String?,
    @SerializedName("UserIconUrl") val userIconUrl: String?,
    @SerializedName("PhoneNumber") val phoneNumber: String?,
    @SerializedName("ETA") val eta: Double?,
    @SerializedName("userStatus") val userStatus: Int?,
    @SerializedName("StatusTime") val statusTime: Date?,
    @SerializedName("IsChangedByDispatcher") val isChangedByDispatcher: Boolean?,
    @SerializedName("StatusIcon") val statusIcon: String?,
    @SerializedName("NewMessagesCount") val newMessagesCount: String?,
    @SerializedName("UserStatusDesc") val userStatusDesc: String?,
    @SerializedName("Priority") val priority: Int?,
    @SerializedName("UserStatusShortDesc") val userStatusShortDesc: String?,
    @SerializedName("IsUnit") val isUnit: Boolean?,
    @SerializedName("UnitID") val unitID: Int?,
    @SerializedName("IsActiveInMission") val isActiveInMission: Boolean?,
    @SerializedName("IncidentId") val incidentId: Long?,
    @SerializedName("AssignedId") val assignedId: String?,
    @SerializedName("UserStatusId") val userStatusId: Int?,
    @SerializedName("IsManual") val isManual: Boolean?,
    @SerializedName("IsAutoDispatched") val isAutoDispatched: Boolean?,
    @SerializedName("UserDepartmentNames") val userDepartmentNames: List<String>?,
    @SerializedName("UserWaitingTime") val userWaitingTime: Date?,
    @SerializedName("UserSkipTime") val userSkipTime: Date?,
    @SerializedName("UserLastDispatchRetryTime") val userLastDispatchRetryTime: Date?,
    @SerializedName("FallbackActivated") val fallbackActivated: Boolean?
)

package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Incident details DTO deserialized by Gson.
 */
data class IncidentDetailsData(

    @SerializedName("MissionKindId")
    val missionKindId: Int?,

    @SerializedName("IncidentKindName")
    val incidentKindName: String?,

    @SerializedName("IncidentKindIconUrl")
    val incidentKindIconUrl: String?,

    @SerializedName("IncidentKindCalculateLoad")
    val incidentKindCalculateLoad: Boolean?,

    @SerializedName("IncidentKindAnticipatedDestination")
    val incidentKindAnticipatedDestination: Boolean?,

    @SerializedName("IncidentKindUnlessPriority")
    val incidentKindUnlessPriority: Boolean?,

    @SerializedName("IncidentKindExcludeOneByOneUsers")
    val incidentKindExcludeOneByOneUsers: Boolean?,

    @SerializedName("ActivateSOSWhenSLADone")
    val activateSOSWhenSLADone: Boolean?,

    @SerializedName("AreaId")
    val areaId: Int?,

    @SerializedName("SectorId")
    val sectorId: Int?,

    @SerializedName("MissionTime")
    val missionTime: Date?,

    @SerializedName("City")
    val city: String?,

    @SerializedName("Neighborhood")
    val neighborhood: String?,

    @SerializedName("Street")
    val street: String?,

    @SerializedName("House")
    val house: String?,

    @SerializedName("Entrance")
    val entrance: String?,

    @SerializedName("Floor")
    val floor: String?,

    @SerializedName("Room")
    val room: String?,

    @SerializedName("Appartment")
    val appartment: String?,

    @SerializedName("LocationDisplayName")
    val locationDisplayName: String?,

    @SerializedName("Family")
    val family: String?,

    @SerializedName("Age")
    val age: Int?,

    @SerializedName("Description")
    val description: String?,

    @SerializedName("Comment")
    val comment: String?,

    @SerializedName("ContactPerson")
    val contactPerson: String?,

    @SerializedName("ContactPhone")
    val contactPhone: String?,

    @SerializedName("ContactRemarks")
    val contactRemarks: String?,

    @SerializedName("Longtitude")
    val longtitude: Double?,

    @SerializedName("Latitude")
    val latitude: Double?,

    @SerializedName("RoadNumber")
    val roadNumber: Int?,

    @SerializedName("RoadKM")
    val roadKM: Double?,

    @SerializedName("RoadName")
    val roadName: String?,

    @SerializedName("IntersectionNumber")
    val intersectionNumber: String?,

    @SerializedName("IntersectionKM")
    val intersectionKM: Double?,

    @SerializedName("IntersectionBefore")
    val intersectionBefore: Boolean?,

    @SerializedName("RoadDirection")
    val roadDirection: String?,

    @SerializedName("SiteFlank")
    val siteFlank: String?,

    @SerializedName("SiteFloor")
    val siteFloor: String?,

    @SerializedName("SiteEntrance")
    val siteEntrance: String?,

    @SerializedName("CallingPersonName")
    val callingPersonName: String?,

    @SerializedName("CallingPersonPhone")
    val callingPersonPhone: String?,

    @SerializedName("CallerPhoneNumberSearchField")
    val callerPhoneNumberSearchField: String?,

    @SerializedName("CallingPersonTitle")
    val callingPersonTitle: Int?,

    @SerializedName("SecondaryMissionKindIds")
    val secondaryMissionKindIds: String?,

    @SerializedName("OpenedByClient")
    val openedByClient: Int?,

    @SerializedName("MissionCreator")
    val missionCreator: Long?,

    @SerializedName("CallingPersonId")
    val callingPersonId: Long?,

    @SerializedName("StartHandling")
    val startHandling: Date?,

    @SerializedName("DispatchState")
    val dispatchState: Int?,

    @SerializedName("PriorityIsOneByOne")
    val priorityIsOneByOne: Int?,

    @SerializedName("PriorityLevel")
    val priorityLevel: Int?,

    @SerializedName("MissionOwnerId")
    val missionOwnerId: Int?,

    @SerializedName("MissionOwnerName")
    val missionOwnerName: String?,

    @SerializedName("MissionViewersCount")
    val missionViewersCount: Int?,

    @SerializedName("SendToUsersIds")
    val sendToUsersIds: Array<String>?,

    @SerializedName("UsersOnWayIds")
    val usersOnWayIds: Array<String>?,

    @SerializedName("UsersInPlaceIds")
    val usersInPlaceIds: Array<String>?,

    @SerializedName("UsersFinishedIds")
    val usersFinishedIds: Array<String>?,

    @SerializedName("UsersBackToNormalIds")
    val usersBackToNormalIds: Array<String>?,

    @SerializedName("StatusId")
    val statusId: Int?,

    @SerializedName("PoiId")
    val poiId: Int?,

    @SerializedName("DynamicFormPdfUrl")
    val dynamicFormPdfUrl: String?,

    @SerializedName("DispatchIdsArray")
    val dispatchIdsArray: Array<Int>?,

    @SerializedName("Distance")
    val distance: Double?,

    @SerializedName("UpdateTime")
    val updateTime: Date?,

    @SerializedName("LastIncidentDynamicStatus")
    val lastIncidentDynamicStatus: IncidentDynamicStatus?,

    @SerializedName("PolygonNames")
    val polygonNames: String?,

    @SerializedName("IncidentPolygons")
    val incidentPolygons: List<IncidentPolygon>?,

    @SerializedName("TemplateId")
    val templateId: Int?,

    @SerializedName("IncidentSLA")
    val incidentSLA: IncidentSLA?,

    @SerializedName("FirstUserEnRouteTime")
    val firstUserEnRouteTime: Date?,

    @SerializedName("FirstUserOnSceneTime")
    val firstUserOnSceneTime: Date?,

    @SerializedName("FirstUserDoneTime")
    val firstUserDoneTime: Date?,

    @SerializedName("GeoFencing")
    val geoFencing: GeoFencing?,

    @SerializedName("TagNames")
    val tagNames: Array<String>?,

    @SerializedName("ClosedByUserId")
    val closedByUserId: Long?,

    @SerializedName("ClosedByUserName")
    val closedByUserName: String?,

    @SerializedName("MissionOwnerUserName")
    val missionOwnerUserName: String?,

    @SerializedName("HasLiveVideo")
    val hasLiveVideo: Boolean?,

    @SerializedName("IsCanceled")
    val isCanceled: Boolean?,

    @SerializedName("MissionDescription")
    val missionDescription: String?,

    @SerializedName("IsAllDone")
    val isAllDone: Boolean?,

    @SerializedName("StartTime")
    val startTime: Date?,

    @SerializedName("ActivateAutoDispatchOnMissionActivation")
    val activateAutoDispatchOnMissionActivation: Boolean?,

    @SerializedName("MissionCreatorRole")
    val missionCreatorRole: Int?,

    @SerializedName("MissionTemplatesCount")
    val missionTemplatesCount: Int?,

    @SerializedName("LastCommentForMobile")
    val lastCommentForMobile: IncidentCommentItem?,

    @SerializedName("PttGroupId")
    val pttGroupId: String?,

    @SerializedName("PttChannelId")
    val pttChannelId: String?,

    @SerializedName("PttGroupName")
    val pttGroupName: String?,

    @SerializedName("PttGroupMembersCount")
    val pttGroupMembersCount: Int?,

    @SerializedName("PttLastConversationDate")
    val pttLastConversationDate: Date?,

    @SerializedName("RulesFulfilled")
    val rulesFulfilled: Boolean?,

    @SerializedName("DisableAutoClose")
    val disableAutoClose: Boolean?,

    @SerializedName("RulesOnDone")
    val rulesOnDone: Boolean?,

    @SerializedName("CloseOnComplete")
    val closeOnComplete: Boolean?,

    @SerializedName("CloseTime")
    val closeTime: Date?,

    @SerializedName("MissionCreatorDispatchCenterId")
    val missionCreatorDispatchCenterId: Int?,

    @SerializedName("MissionCreatorDispatchCenterName")
    val missionCreatorDispatchCenterName: String?,

    @SerializedName("IncidentLocationMethod")
    val incidentLocationMethod: Int?,

    @SerializedName("IncidentFollowType")
    val incidentFollowType: Int?,

    @SerializedName("IncidentFollowUserId")
    val incidentFollowUserId: Long?,

    @SerializedName("IncidentFollowThreshold")
    val incidentFollowThreshold: Int?,

    @SerializedName("IncidentFollowUserName")
    val incidentFollowUserName: String?,

    @SerializedName("IncidentWaypoints")
    val incidentWaypoints: List<IncidentWaypoint>?,

    @SerializedName("IncidentUrl")
    val incidentUrl: String?,

    @SerializedName("ExternalIDIconUrl")
    val externalIDIconUrl: String?
)

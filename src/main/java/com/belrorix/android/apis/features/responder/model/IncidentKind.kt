/*
 * Holds one mission kind as Gson reads it from JSON whose keys are the names in each
 * @SerializedName, all PascalCase except the lowercase "kindTemplates". The scalar settings are
 * nullable, so a key that is absent or null in the JSON comes through as null rather than a
 * default. The related collections arrive as typed lists: templates, dispatch parameters,
 * profiles, rules, dynamic statuses, and three rule lists for departments, titles and equipments.
 * No member does any work beyond holding what was parsed.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, two kinds are equal only when every constructor field matches, lists included
 * element by element, and copy() can change single settings. activeSOSWhenSLADone is typed Any, so
 * Gson keeps whatever JSON value sits there: a number becomes a Double, an object a map and a
 * string a String. The departments, titles and equipments rule lists all share the
 * MissionKindsRulesDepartment element type, so each one parses its entries with the same fields.
 */
data class IncidentKind(@SerializedName("MissionKindId")
                         val missionKindId: Int?,
                         @SerializedName("MissionKindDesc")
                         val missionKindDesc: String?,
                         @SerializedName("IconCodeId")
                         val iconCodeId: Int?,
                         @SerializedName("HasRules")
                         val hasRules: Boolean?,
                         @SerializedName("OrganizationId")
                         val organizationId: Int?,
                         @SerializedName("TagNames")
                         val tagNames: String?,
                         @SerializedName("ArrivalTime")
                         val arrivalTime: Int?,
                         @SerializedName("CompletionTime")
                         val completionTime: Int?,
                         @SerializedName("OneByOne")
                         val oneByOne: Boolean?,
                         @SerializedName("IsSos")
                         val isSos: Boolean?,
                         @SerializedName("IconUrl")
                         val iconUrl: String?,
                         @SerializedName("ActivateAutoDispatchOnMissionActivation")
                         val activateAutoDispatchOnMissionActivation: Boolean?,
                         @SerializedName("Priority")
                         val priority: Int?,
                         @SerializedName("CalculateLoad")
                         val calculateLoad: Boolean?,
                         @SerializedName("AnticipatedDestination")
                         val anticipatedDestination: Boolean?,
                         @SerializedName("UnlessPriority")
                         val unlessPriority: Boolean?,
                         @SerializedName("ExcludeOneByOneUsers")
                         val excludeOneByOneUsers: Boolean?,
                         @SerializedName("SLADispatchTime")
                         val sLADispatchTime: Int?,
                         @SerializedName("ActiveSOSWhenSLADone")
                         val activeSOSWhenSLADone: Any,
                         @SerializedName("kindTemplates")
                         val kindTemplates: List<MissionKindTemplate>,
                         @SerializedName("MissionKindsRulesDepartments")
                         val missionKindsRulesDepartments: List<MissionKindsRulesDepartment>,
                         @SerializedName("MissionKindsRulesTitles")
                         val missionKindsRulesTitles: List<MissionKindsRulesDepartment>,
                         @SerializedName("MissionKindsRulesEquipments")
                         val missionKindsRulesEquipments: List<MissionKindsRulesDepartment>,
                         @SerializedName("DispatchParameters")
                         val dispatchParameters: List<DispatchRuleParameter>,
                         @SerializedName("MissionKindProfiles")
                         val missionKindProfiles: List<MissionKindProfile>,
                         @SerializedName("MissionKindsRules")
                         val missionKindsRules: List<MissionKindsRule>,
                         @SerializedName("MissionKindDynamicStatuses")
                         val missionKindDynamicStatuses: List<DynamicStatusesItem>,
                         @SerializedName("FilteringPolicy")
                         val filteringPolicy: Int?,
                         @SerializedName("IncidentLocationMethod")
                         val incidentLocationMethod: Int?,
                         @SerializedName("IncidentFollowType")
                         val incidentFollowType: Int?)

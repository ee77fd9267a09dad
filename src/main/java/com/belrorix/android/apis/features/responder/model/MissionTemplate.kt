/*
 * Carries one mission template record decoded by Gson, mapping each PascalCase JSON key named in a
 * SerializedName annotation onto a nullable Kotlin property. It has no behaviour beyond data class
 * equality, hashing and copying.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * A key absent from the JSON leaves its property null, so flags such as isValid or isDefault can
 * be null as well as true or false. missionId and creatorUserId are Long while the other ids are
 * Int, and both timestamps are typed java.sql.Date.
 */
data class MissionTemplate(
    @SerializedName("TemplateId")
    val templateId: Int?,

    @SerializedName("TemplateName")
    val templateName: String?,

    @SerializedName("MissionFormId")
    val missionFormId: Int?,

    @SerializedName("OrganizationId")
    val organizationId: Int?,

    @SerializedName("MissionId")
    val missionId: Long?,

    @SerializedName("CreatorUserId")
    val creatorUserId: Long?,

    @SerializedName("CreatorDisplayName")
    val creatorDisplayName: String?,

    @SerializedName("CreatedTime")
    val createdTime: java.sql.Date?,

    @SerializedName("TemplateDisplayName")
    val templateDisplayName: String?,

    @SerializedName("IsServerRequired")
    val isServerRequired: Boolean?,

    @SerializedName("IsMobileRequired")
    val isMobileRequired: Boolean?,

    @SerializedName("IsDefault")
    val isDefault: Boolean?,

    @SerializedName("LastFilled")
    val lastFilled: java.sql.Date?,

    @SerializedName("Editors")
    val editors: String?,

    @SerializedName("HasAlertableFields")
    val hasAlertableFields: Boolean?,

    @SerializedName("IsValid")
    val isValid: Boolean?,

    @SerializedName("HasAlert")
    val hasAlert: Boolean?
)

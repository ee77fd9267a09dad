/*
 * Holds one dynamic status record as Gson maps it from JSON, matched by the PascalCase names in
 * each SerializedName annotation rather than by the Kotlin property names. It has no behaviour of
 * its own; as a data class it gets equals, hashCode, copy and componentN functions from its
 * constructor properties.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * The annotations use the field: target so they sit on the backing fields, where Gson's reflection
 * reads them. Every property is nullable, so a key missing from the JSON leaves null rather than a
 * default, and callers must null-check each value.
 */
data class DynamicStatusesItem(

	@field:SerializedName("DynamicStatusId")
	val dynamicStatusId: Int?,

	@field:SerializedName("OrganizationId")
	val organizationId: Int?,

	@field:SerializedName("StatusDesc")
	val statusDesc: String?,

	@field:SerializedName("GenericStatus")
	val genericStatus: Int?,

	@field:SerializedName("IconCodeId")
	val iconCodeId: Int?,

	@field:SerializedName("IconUrl")
	val iconUrl: String?,

	@field:SerializedName("FormatId")
	val formatId: Int?,

	@field:SerializedName("DeltaId")
	val deltaId: Int?,

	@field:SerializedName("UpdateTime")
	val updateTime: Date?,

	@field:SerializedName("StatusNumber")
	val statusNumber: Int?,

	@field:SerializedName("ClientTitleStringID")
	val clientTitleStringID: Int?,

	@field:SerializedName("AllowText")
	val allowText: Boolean?,

	@field:SerializedName("LanguageStringDynamicId")
	val languageStringDynamicId: Int?,

	@field:SerializedName("MissionKindId")
	val missionKindId: Int?,

	@field:SerializedName("Flash")
	val flash: Boolean?,

	@field:SerializedName("Log")
	val log: Boolean?,

	@field:SerializedName("Popup")
	val popup: Boolean?,

	@field:SerializedName("IncidnetTypesIds")
	val incidnetTypesIds: String?,

	@field:SerializedName("IncidnetTypesDesc")
	val incidnetTypesDesc: String?,

	@field:SerializedName("ConditionDynamicStatusId")
	val conditionDynamicStatusId: Int?,

	@field:SerializedName("ConditionDynamicStatusDesc")
	val conditionDynamicStatusDesc: String?,

	@field:SerializedName("ConditionStaticStatusId")
	val conditionStaticStatusId: Int?,

	@field:SerializedName("ConditionStaticStatusDesc")
	val conditionStaticStatusDesc: String?,
)

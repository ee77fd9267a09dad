/*
 * Holds one asset record as Gson reads it from or writes it to JSON, with each property bound to a
 * JSON key by its @SerializedName string. The record mixes flat fields for name, contact, media
 * links, address and coordinates with nested objects and lists of related entities, phones,
 * emails, actions and dynamic details, whose shapes live in their own classes. The two timestamps
 * use java.sql.Date, so Gson parses them with whatever date adapter the Gson instance is set up
 * with. The last property carries a search-source value from SearchInterface.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.reporter.model.AssetType
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetEntity
import com.belrorix.android.apis.subsystems.searchableassets.util.SearchInterface
import java.sql.Date

/**
 * Every property is nullable, so a key missing from the payload or sent as JSON null simply leaves
 * that property null instead of failing the parse. Callers must null-check each field, lists
 * included, before use. Gson matches keys case-sensitively and by exact spelling, which is why
 * "_id" and "dispatchId" start lowercase while the other keys are PascalCase. A Kotlin property
 * can be renamed freely, but an annotation string must stay identical to the key the payload uses,
 * or that field silently reads as null. As a data class, equals, hashCode and copy cover every
 * property, including the nested lists.
 */
data class Asset(
	@SerializedName("_id")
	val _id: String?,
	@SerializedName("OrganizationId")
	val organizationId: Int?,
	@SerializedName("AssetId")
	val assetId: Int?,
	@SerializedName("AssetTypeId")
	val assetTypeId: Int?,
	@SerializedName("AssetType")
	val assetType: AssetType?,
	@SerializedName("AssetCategory")
	val assetCategory: Int?,
	@SerializedName("ExternalID")
	val externalID: String?,
	@SerializedName("VideoDurationInSec")
	val videoDurationInSec: Int?,
	@SerializedName("AssetName")
	val assetName: String?,
	@SerializedName("FirstName")
	val firstName: String?,
	@SerializedName("LastName")
	val lastName: String?,
	@SerializedName("PhoneNumber1")
	val phoneNumber1: String?,
	@SerializedName("PhoneNumber1SearchField")
	val phoneNumber1SearchField: String?,
	@SerializedName("PhoneNumber2")
	val phoneNumber2: String?,
	@SerializedName("Email")
	val email: String?,
	@SerializedName("OrignUrl")
	val orignUrl: String?,
	@SerializedName("IsDownloadedUrl")
	val isDownloadedUrl: Boolean?,
	@SerializedName("S3Url")
	val s3Url: String?,
	@SerializedName("LiveUrl")
	val liveUrl: String?,
	@SerializedName("Country")
	val country: String?,
	@SerializedName("Longtitude")
	val longtitude: Double?,
	@SerializedName("Latitude")
	val latitude: Double?,
	@SerializedName("City")
	val city: String?,
	@SerializedName("Street")
	val street: String?,
	@SerializedName("House")
	val house: String?,
	@SerializedName("Entrance")
	val entrance: String?,
	@SerializedName("Floor")
	val floor: String?,
	@SerializedName("Appartment")
	val appartment: String?,
	@SerializedName("Comment")
	val comment: String?,
	@SerializedName("IconId")
	val iconId: Int?,
	@SerializedName("Bearing")
	val bearing: Float?,
	@SerializedName("Azimuth")
	val azimuth: String?,
	@SerializedName("Distance")
	val distance: Float?,
	@SerializedName("DisplayName")
	val displayName: String?,
	@SerializedName("IconUrl")
	val iconUrl: String?,
	@SerializedName("MissionContactPersonId")
	val missionContactPersonId: Int?,
	@SerializedName("MissionContactKindID")
	val missionContactKindID: Int?,
	@SerializedName("MobileUserId")
	val mobileUserId: Long?,
	@SerializedName("IsDispatchable")
	val isDispatchable: Boolean?,
	@SerializedName("AssetGroupName")
	val assetGroupName: String?,
	@SerializedName("IsDisabled")
	val isDisabled: Boolean?,
	@SerializedName("VodUrl")
	val vodUrl: String?,
	@SerializedName("PictureUrl")
	val pictureUrl: String?,
	@SerializedName("AssetAlias")
	val assetAlias: String?,
	@SerializedName("AssetLocationEntityId")
	val assetLocationEntityId: Int?,
	@SerializedName("TemplateId")
	val templateId: Int?,
	@SerializedName("TemplateName")
	val templateName: String?,
	@SerializedName("LastActiveTime")
	val lastActiveTime: Date?,
	@SerializedName("HasLocation")
	val hasLocation: Boolean?,
	@SerializedName("CreatedTime")
	val createdTime: Date?,
	@SerializedName("DispatchName")
	val dispatchName: String?,
	@SerializedName("dispatchId")
	val dispatchId: Int?,
	@SerializedName("FileUploadData")
	val fileUploadData: FileUploadRequestData?,
	@SerializedName("AssetEntities")
	val assetEntities: List<AssetEntity>?,
	@SerializedName("AssetGeoSummary")
	val assetGeoSummary: AssetGeoSummary?,
	@SerializedName("ContactActions")
	val contactActions: List<MissionContactPersonAction>?,
	@SerializedName("UserStatus")
	val userStatus: Int?,
	@SerializedName("AssetEmails")
	val assetEmails: List<AssetEmail>?,
	@SerializedName("AssetPhones")
	val assetPhones: List<AssetPhone>?,
	@SerializedName("AssetActions")
	val assetActions: List<AssetActionResponse>?,
	@SerializedName("AssetLocationCalcMethodType")
	val assetLocationCalcMethodType: Int?,
	@SerializedName("Status")
	val status: Int?,
	@SerializedName("AssetDynamicDetails")
	val assetDynamicDetails: List<AssetDynamicDetail>?,
	@SerializedName("BitwiseAssetSearchSource")
	val bitwiseAssetSearchSource: SearchInterface.BitwiseAssetSearchSource?
)

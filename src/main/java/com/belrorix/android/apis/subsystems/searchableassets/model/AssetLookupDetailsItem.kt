/*
 * Models the full detail record of a searchable asset as deserialized by Gson, extending the
 * shared id and source identity with names, location, contact lists, media URLs, actions and type
 * metadata. Category and last-active time are stored as the raw JSON int and ISO string, and
 * computed properties decode them on each read. The nested AssetType carries the type's own
 * template, organization and counts, and like the base class it is Serializable so the item can be
 * passed whole.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import app.date.toEpochMillis
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Defaults of -1 for ids and distance, 0 for status and the location entity id, and empty strings
 * or arrays mark absent fields; assetType has no default, so Kotlin callers must pass it. Distance
 * is the only var, so it can be updated after creation, and longitude is read from the key spelled
 * Longtitude.
 */
class AssetLookupDetailsItem(@SerializedName("DisplayName")
                             val displayName: String? = "",
                             @SerializedName("FirstName")
                             val firstName: String? = "",
                             @SerializedName("LastName")
                             val lastName: String? = "",
                             @SerializedName("HasLocation")
                             val hasLocation: Boolean = false,
                             @SerializedName("TemplateId")
                             val templateId: Int = -1,
                             @SerializedName("Latitude")
                             val latitude: Double? = null,
                             @SerializedName("IsDispatchable")
                             val dispatchable: Boolean = false,
                             @SerializedName("AssetTypeId")
                             val typeId: Int = -1,
                             @SerializedName("AssetEmails")
                             val emails: Array<EmailDescriptor>? = arrayOf(),
                             @SerializedName("Entrance")
                             val entrance: String? = "",
                             @SerializedName("AssetGroupName")
                             val groupName: String? = "",
                             @SerializedName("Longtitude")
                             val longitude: Double? = null,
                             @SerializedName("VodUrl")
                             val vodUrl: String? = "",
                             @SerializedName("AssetPhones")
                             val phones: Array<PhoneDescriptor>? = arrayOf(),
                             @SerializedName("LiveUrl")
                             val liveUrl: String? = "",
                             @SerializedName("S3Url")
                             val s3Url: String? = "",
                             @SerializedName("AssetActions")
                             val assetLogActions: Array<AssetLogItem.AssetLogAction> = arrayOf(),
                             @SerializedName("AssetAlias")
                             val assetAlias: String? = "",
                             @SerializedName("PictureUrl")
                             val pictureUrl: String? = "",
                             @SerializedName("Street")
                             val street: String? = "",
                             @SerializedName("AssetCategory")
                             val assetCategoryOrd: Int = AssetCategory.None.intVal,
                             @SerializedName("Comment")
                             val comment: String? = "",
                             @SerializedName("AssetType")
                             val assetType: AssetType?,
                             @SerializedName("Distance")
                             var distance: Double = -1.0,
                             @SerializedName("Status")
                             val status: Int = 0,
                             @SerializedName("AssetDynamicDetails")
                             val dynamicDetails: Array<DynamicDetails>? = arrayOf(),
                             @SerializedName("AssetEntities")
                             val assetEntities: Array<AssetEntity>? = arrayOf(),
                             @SerializedName("LastActiveTime")
                             val lastActiveTimeIso: String? = null,
                             @SerializedName("AssetLocationEntityId")
                             val assetLocationEntityId: Long = 0L) : AssetLookupItem() {

    // Category codes as sent in the AssetCategory JSON field; intVal, not ordinal, is the value
    // matched when decoding.
    enum class AssetCategory(val intVal: Int) {
        None(0),
        Contacts(1),
        Objects(2),
        GeoTags(3);

        companion object {
            /**
             * Linear scan over the four entries; any unknown code falls back to None, so 2 gives
             * Objects and 7 gives None.
             */
            fun valueOf(intVal: Int): AssetCategory {
                AssetCategory.values().forEach {
                    if (it.intVal == intVal) {
                        return it
                    }
                }
                return None
            }
        }
    }

    // Decoded on every access from the raw assetCategoryOrd, which keeps the stored value intact
    // even when it matches no entry.
    val assetCategory: AssetCategory
        get() = AssetCategory.valueOf(assetCategoryOrd)

    // Returns -1 when no timestamp was sent; otherwise the ISO string is converted by the
    // toEpochMillis extension on each read.
    val lastActiveTime: Long
        get() {
            return lastActiveTimeIso?.let {
                it.toEpochMillis()
            } ?: -1L
        }

    // Inherited asset id only, so adapters or logs that print the item show just the id.
    override fun toString(): String {
        return assetId.toString()
    }

    // Type metadata nested under AssetType; as a data class it compares by all fields, unlike the
    // outer item, which compares only by id and external id. Searchable defaults to true and
    // isDefault to false.
    data class AssetType(@SerializedName("IconUrl")
                         val iconUrl: String? = "",
                         @SerializedName("OrganizationId")
                         val organizationId: Long,
                         @SerializedName("AssetTypeID")
                         val assetTypeID: Int,
                         @SerializedName("AssetTypeName")
                         val assetTypeName: String?,
                         @SerializedName("AssetCategory")
                         val assetCategory: Int,
                         @SerializedName("TemplateId")
                         val templateId: Int,
                         @SerializedName("TemplateName")
                         val templateName: String?,
                         @SerializedName("AssetsCount")
                         val assetsCount: Int,
                         @SerializedName("IsDefault")
                         val isDefault: Boolean = false,
                         @SerializedName("Searchable")
                         val searchable: Boolean = true) : Serializable
}

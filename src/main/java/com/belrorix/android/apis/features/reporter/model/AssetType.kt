/*
 * Describes one asset type as Gson reads it from JSON: icon, template, category and count details
 * under the server's capitalized field names.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class AssetType(
    @SerializedName("OrganizationId")
    val organizationId: Int,
    @SerializedName("AssetTypeID")
    val assetTypeId: Int,
    @SerializedName("AssetTypeName")
    val assetTypeName: String,
    @SerializedName("IconId")
    val iconId: String,
    @SerializedName("IconUrl")
    val iconUrl: String,
    @SerializedName("AssetCategory")
    val assetCategory: Int,
    @SerializedName("TemplateId")
    val templateId: String,
    @SerializedName("TemplateName")
    val templateName: String,
    @SerializedName("AssetsCount")
    val assetsCount: Int,
    @SerializedName("IsDefault")
    val isDefault: Boolean,
    @SerializedName("Searchable")
    val searchable: Boolean,
    @SerializedName("AssociatedForms")
    val associatedForms: Int
)

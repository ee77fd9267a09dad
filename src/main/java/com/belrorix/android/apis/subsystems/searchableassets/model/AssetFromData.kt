/*
 * Gson-mapped payload of an asset's form data. The SerializedName annotations set the JSON keys,
 * and dynamicFields carries the form's field values as FieldRecord.FieldValue entries.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.dynamic.model.FieldRecord

data class AssetFromData(
    @SerializedName("OrganizationId") val organizationId: Long,
    @SerializedName("UserID") val userID: Long,
    @SerializedName("ObjectId") val objectId: Long,
    @SerializedName("TemplateId") val templateId: Int,
    @SerializedName("FormId") val formId: Int,
    @SerializedName("ObjectType") val objectType: Int,
    @SerializedName("DynamicFields") val dynamicFields: List<FieldRecord.FieldValue>
)

/*
 * Gson model grouping dynamic fields under optional form and template IDs.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldsSection(
    @SerializedName("FormId")
    val formId: Long?,
    @SerializedName("TemplateId")
    val templateId: Long?,
    @SerializedName("UserID")
    val userId: String,
    @SerializedName("DynamicFields")
    val dynamicFields: List<DynamicField>
)

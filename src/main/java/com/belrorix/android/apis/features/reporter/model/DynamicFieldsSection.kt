/*
 * Section that ties a user and an optional template to the list of dynamic field values.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldsSection(
    @SerializedName("UserId")
    val userId: Long,
    @SerializedName("TemplateId")
    val templateId: Int? = null,
    @SerializedName("DynamicFields")
    val dynamicFields: List<DynamicField>,
) {
    companion object {
        /**
         * Placeholder with both IDs set to -1 and no fields, so templateId holds -1 here rather
         * than null.
         */
        val empty = DynamicFieldsSection(
            userId = -1,
            templateId = -1,
            dynamicFields = emptyList(),
        )
    }
}

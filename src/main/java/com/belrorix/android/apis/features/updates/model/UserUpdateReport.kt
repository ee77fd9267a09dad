/*
 * Body posted by setUserUpdate, which Gson writes under the SerializedName keys: the user and
 * status ids, plus optional text, location fix and dynamic field values.
 */
package com.belrorix.android.apis.features.updates.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

data class UserUpdateReport(
    @SerializedName("UserId") val userId: Long,
    @SerializedName("StatusId") val statusId: Int,
    @SerializedName("UserText") var userText: String? = null,
    @SerializedName("LocationAge") var locationAge: Long? = null,
    @SerializedName("Lat") var lat: Double? = null,
    @SerializedName("Lng") var lng: Double? = null,
    @SerializedName("Accuracy") var accuracy: Int? = null,
    @SerializedName("DynamicFieldsSection") var dynamicFieldsSection: DynamicFieldsSection? = null
) {

    /**
     * Wraps the field values so they serialize as an object holding a DynamicFields array.
     */
    data class DynamicFieldsSection(
        @SerializedName("DynamicFields") val dynamicFields: List<FieldRecordDeprecated.FieldValue>
    )
}

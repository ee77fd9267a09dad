/*
 * Gson model pairing a numeric user ID with a list of dynamic field values, both nullable.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldsResponse(
    @SerializedName("UserID")
    val userID: Int?,
    @SerializedName("DynamicFields")
    val dynamicFields: List<DynamicFieldSetItem>?
)

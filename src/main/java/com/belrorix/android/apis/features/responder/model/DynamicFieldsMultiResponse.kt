/*
 * Gson wrapper that reads the DynamicFieldsMultiResponseItems array into a nullable list of
 * per-template items.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldsMultiResponse(
    @SerializedName("DynamicFieldsMultiResponseItems")
    val dynamicFieldsMultiResponseItems: List<DynamicFieldsMultiResponseItem>?
)

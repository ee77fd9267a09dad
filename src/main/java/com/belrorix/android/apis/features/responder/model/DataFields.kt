/*
 * Pairs one field name with its string value, and either can be null, as read from JSON.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DataFields(
    @SerializedName("FieldName") val fieldName: String?,
    @SerializedName("FieldValue") val fieldValue: String?,
)

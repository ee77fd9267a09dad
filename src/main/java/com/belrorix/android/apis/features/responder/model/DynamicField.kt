/*
 * Gson model of a dynamic field's id, value and selected values, with the selected values kept as
 * one string.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicField(
    @SerializedName(value = "Id")
    val id: Long,
    @SerializedName(value = "Value")
    val value: String,
    @SerializedName(value = "SelectedValues")
    val selectedValues: String,
)

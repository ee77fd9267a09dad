/*
 * Gson model for one dynamic field keyed by ID, where Value and SelectedValues are both optional
 * and default to null.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class DynamicField(
    @SerializedName("ID")
    val id: Int,
    @SerializedName("Value")
    val value: String? = null,
    @SerializedName("SelectedValues")
    val SelectedValues: String? = null,
)

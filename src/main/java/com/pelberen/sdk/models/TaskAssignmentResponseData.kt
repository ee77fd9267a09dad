/*
 * Gson maps one task assignment response entry here; fields missing from the JSON stay null.
 */
package com.pelberen.sdk.models

import com.google.gson.annotations.SerializedName

data class TaskAssignmentResponseData(
    @SerializedName("item_type") val itemType : String? = null,
    @SerializedName("id") val id : String? = null,
    @SerializedName("value") val value : Any? = null
)

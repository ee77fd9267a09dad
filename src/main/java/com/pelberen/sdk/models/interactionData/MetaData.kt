/*
 * Gson-mapped interaction metadata: destination topic, context and task id, each null when its
 * JSON key is missing.
 */
package com.pelberen.sdk.models.interactionData

import com.google.gson.annotations.SerializedName

data class MetaData(
    @SerializedName("destination_topic")
    val destinationTopic: String? = null,
    @SerializedName("context")
    val context: String? = null,
    @SerializedName("task_id")
    val taskId: String? = null
)

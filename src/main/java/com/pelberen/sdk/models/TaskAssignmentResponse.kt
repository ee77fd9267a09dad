/*
 * Gson model of a task assignment reply. Snake-case JSON keys such as task_id map to camelCase
 * properties, and any absent key leaves its property null.
 */
package com.pelberen.sdk.models

import com.google.gson.annotations.SerializedName

data class TaskAssignmentResponse(
    @SerializedName(value = "destination_topic")
    val destinationTopic: String? = null,
    @SerializedName(value = "data")
    val data: TaskAssignmentResponseData? = null,
    @SerializedName(value = "context")
    val context: String? = null,
    @SerializedName(value = "task_id")
    val taskId: String? = null,
    @SerializedName(value = "type")
    val type: String? = null
)

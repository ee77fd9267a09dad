package com.pelberen.sdk.models.eventCollecting

import com.google.gson.annotations.SerializedName

/**
 * Extra details of a collected event: the contact it concerns, a crash trace or a free message.
 * The trace and the message are stored as stackTrace and freeText.
 */
class AdditionalDetails(
    @SerializedName("destination_id") val destinationId: String? = null,
    @SerializedName("destination_name") var destinationName: String? = null,
    crashTrace: String? = null,
    additionalMessage: String? = null,
) {
    @SerializedName("stack_trace")
    val stackTrace: String? = crashTrace

    @SerializedName("free_text")
    val freeText: String? = additionalMessage
}

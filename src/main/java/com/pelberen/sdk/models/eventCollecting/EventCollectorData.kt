/*
 * Models one diagnostic event as a record that Gson can serialize, with snake_case JSON keys. The
 * companion factories set the type, a reason and the current time in epoch milliseconds. The user,
 * device, network and location properties stay null until the caller sets these mutable vars.
 */
package com.pelberen.sdk.models.eventCollecting

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so the factories' no-argument constructor gives an empty record
 * that apply then fills in.
 */
data class EventCollectorData(
    var id: Int? = null,
    @SerializedName("reason")
    var eventCollectorReason: EventCollectorReason? = null,
    @SerializedName("event_type")
    var eventCollectorType: EventCollectorType? = null,
    @SerializedName("additional_details")
    var additionalDetails: AdditionalDetails? = null,
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("org_id")
    var orgId: String? = null,
    @SerializedName("user_name")
    var userName: String? = null,
    @SerializedName("app_version")
    var appVersion: String? = null,
    @SerializedName("network_type")
    var networkType: String? = null,
    @SerializedName("device_model")
    var deviceInfo: String? = null,
    @SerializedName("os_version")
    var osVersion: String? = null,
    @SerializedName("location")
    var location: Location? = null,
    @SerializedName("timestamp")
    var timestamp: Long? = null,
) {
    companion object {
        /**
         * Always sets the reason to Unknown. Details are created only for a non-null message, so a
         * null message leaves additionalDetails null rather than an empty object.
         */
        fun unknownEventDataFactory(
            eventCollectorType: EventCollectorType,
            additionalMessage: String? = null
        ): EventCollectorData =
            EventCollectorData().apply {
                this.eventCollectorType = eventCollectorType
                eventCollectorReason = EventCollectorReason.Unknown
                timestamp = System.currentTimeMillis()
                if (additionalMessage != null) {
                    additionalDetails = AdditionalDetails(
                        additionalMessage = additionalMessage
                    )
                }
            }

        /**
         * The caller picks the reason. A non-null destinationId becomes the first positional
         * argument of AdditionalDetails, with null as the second.
         */
        fun eventDataFactory(
            eventCollectorType: EventCollectorType,
            eventCollectorReason: EventCollectorReason,
            destinationId: String? = null
        ): EventCollectorData =
            EventCollectorData().apply {
                this.eventCollectorType = eventCollectorType
                this.eventCollectorReason = eventCollectorReason
                timestamp = System.currentTimeMillis()
                if (destinationId != null) {
                    additionalDetails = AdditionalDetails(
                        destinationId,
                        null
                    )
                }
            }

        /**
         * The reason is always Unknown, and the type is whatever the caller passes rather than
         * being forced to AppCrash. A non-null log is stored as crashTrace.
         */
        fun crashEventFactory(
            eventCollectorType: EventCollectorType,
            crashLog: String? = null
        ): EventCollectorData =
            EventCollectorData().apply {
                this.eventCollectorType = eventCollectorType
                this.eventCollectorReason = EventCollectorReason.Unknown
                timestamp = System.currentTimeMillis()
                if (crashLog != null) {
                    additionalDetails = AdditionalDetails(
                        crashTrace = crashLog
                    )
                }
            }
    }
}

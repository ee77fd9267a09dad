/*
 * Lists the reason codes an event can carry, each spelled twice: once as the SerializedName string
 * Gson writes and reads, and once as the value used by fromValue. Change both together.
 */
package com.pelberen.sdk.models.eventCollecting

import com.google.gson.annotations.SerializedName

enum class EventCollectorReason(val value: String) {
    @SerializedName("no_reception")
    NoReception("no_reception"),

    @SerializedName("sip_disconnected")
    SipDisconnected("sip_disconnected"),

    @SerializedName("destination_busy")
    DestinationBusy("destination_busy"),

    @SerializedName("destination_unavailable")
    DestinationUnavailable("destination_unavailable"),

    @SerializedName("time_out")
    TimeOut("time_out"),

    @SerializedName("not_registered")
    NotRegistered("not_registered"),

    @SerializedName("terminated")
    Terminated("terminated"),

    @SerializedName("forbidden")
    Forbidden("forbidden"),

    @SerializedName("deactivated")
    Deactivated("deactivated"),

    @SerializedName("no_gps")
    NoGps("no_gps"),

    @SerializedName("by_user_choice")
    ByUserChoice("by_user_choice"),

    @SerializedName("unknown")
    Unknown("unknown");

    companion object {
        /**
         * Scans the constants for an exact, case-sensitive value match. A null or unlisted string
         * returns null, not Unknown.
         */
        fun fromValue(value: String?) = EventCollectorReason.values().firstOrNull { it.value == value }
    }
}

/*
 * Lists the event categories, each with a SerializedName string for Gson and an identical value
 * string for fromValue. The two must stay equal, or JSON parsing and fromValue lookups will
 * disagree.
 */
package com.pelberen.sdk.models.eventCollecting

import com.google.gson.annotations.SerializedName

enum class EventCollectorType(val value: String) {
    @SerializedName("ptt_failure")
    PttFailure("ptt_failure"),

    @SerializedName("ptt_pending")
    PttPending("ptt_pending"),

    @SerializedName("ptt_busy")
    PttBusy("ptt_busy"),

    @SerializedName("app_crash")
    AppCrash("app_crash"),

    @SerializedName("sip_disconnection")
    SipDisconnection("sip_disconnection"),

    @SerializedName("sip_reconnection")
    SipReconnection("sip_reconnection"),

    @SerializedName("xmpp_disconnection")
    XmppDisconnection("xmpp_disconnection"),

    @SerializedName("xmpp_reconnection")
    XmppReconnection("xmpp_reconnection"),

    @SerializedName("no_connectivity")
    NoConnectivity("no_connectivity"),

    @SerializedName("connectivity_change")
    ConnectivityChange("connectivity_change"),

    @SerializedName("poor_connection")
    PoorConnection("poor_connection"),

    @SerializedName("good_connection")
    GoodConnection("good_connection"),

    @SerializedName("lost_location")
    LostLocation("lost_location"),

    @SerializedName("location_reconnection")
    LocationReconnection("location_reconnection"),

    @SerializedName("rest_failure")
    RESTFailure("rest_failure");

    companion object {
        /**
         * Searches all constants in order, case-sensitively. For example, "ptt_busy" returns
         * PttBusy, while "PTT_BUSY", null or an unlisted code returns null, so callers must handle
         * the missing case.
         */
        fun fromValue(value: String?) = EventCollectorType.values().firstOrNull { it.value == value }
    }
}

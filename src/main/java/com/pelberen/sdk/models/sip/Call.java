/*
 * Holds the state of one SIP call: identifiers, call, media and push-to-talk states, direction and
 * flags, remote party and header extensions. Besides plain accessors it offers three matching
 * checks (by call id, by remote id, and by contact) used to tell whether two Call objects refer to
 * the same call or peer. logCall dumps a subset of the fields at debug level.
 */
package com.pelberen.sdk.models.sip;

import android.text.TextUtils;

import com.pelberen.sdk.models.PttState;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Call {
    private static final Logger logger = LoggerFactory.getLogger(Call.class.getSimpleName());

    /**
     * Starts empty, so sameCallId returns false until an id is set.
     */
    private String callId = "";
    private ClientVersion clientVersion;
    private CallState callState = CallState.None;
    private MediaType mediaType = MediaType.Audio;
    private MediaState mediaState = MediaState.Audio;
    private PttState pttState = PttState.None;
    private String remoteDisplayName = "";
    private String remoteID = "";
    /**
     * Defaults to the moment the object is created, not the moment the call connects.
     */
    private Date startTime = new Date();
    private String remoteContact;

    private boolean isConference = false;
    private boolean isEmergency;
    private long duration = 0;
    private boolean isOutGoing = false;
    private boolean isAutoCall = false;
    private boolean isMute = false;

    private boolean supportTelephoneEvent;
    private boolean isReconnecting;

    /**
     * Each Call gets its own map. The getter hands out this same instance, so callers add headers
     * in place.
     */
    private CallExtensionsMap headerExtensions = new CallExtensionsMap();
    private String reason;

    public String getCallId() {
        return callId;
    }

    public CallState getCallState() {
        return callState;
    }

    public ClientVersion getClientVersion() {
        return clientVersion;
    }

    public long getDuration() {
        return duration;
    }

    public CallExtensionsMap getHeaderExtensions() {
        return headerExtensions;
    }

    /**
     * Both calls need a non-empty remoteContact and remoteID, otherwise the result is false. Each
     * side is then keyed by remoteContact when it is a conference and by remoteID otherwise, and
     * the keys are compared case-sensitively. Example: this call is not a conference with remoteID
     * "x", and the other is a conference with remoteContact "x", so the result is true.
     */
    public boolean getIsSameContact(Call call) {
        try {
            if (call == null || TextUtils.isEmpty(call.remoteContact) || TextUtils.isEmpty(call.remoteID)) {
                return false;
            }

            if (TextUtils.isEmpty(remoteContact) || TextUtils.isEmpty(remoteID)) {
                return false;
            }

            // conference calls are matched by contact, others by remote id
            String localContact = isConference ? remoteContact : remoteID;
            if (call.isConference) {
                return localContact.equals(call.remoteContact);
            }
            return localContact.equals(call.remoteID);
        } catch (Exception ex) {
            com.pelberen.sdk.common.logging.Logger.error(logger, "getIsSameContact error: " + ex.getMessage());
        }
        return false;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public PttState getPttState() {
        return pttState;
    }

    public String getReason() {
        return reason;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public String getRemoteDisplayName() {
        return remoteDisplayName;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public Date getStartTime() {
        return startTime;
    }

    public boolean getSupportTelephoneEvent() {
        return supportTelephoneEvent;
    }

    public boolean isAutoCall() {
        return isAutoCall;
    }

    public boolean isConference() {
        return isConference;
    }

    public boolean isEmergency() {
        return isEmergency;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isOutGoing() {
        return isOutGoing;
    }

    /**
     * Joins one "name: value" line per field and logs the text at debug level. Any failure while
     * building it, such as a null state enum, is logged as an error instead of being thrown.
     */
    public void logCall() {
        try {
            String log_message = ">>Call data:\n";
            log_message += "callId: " + callId + "\n";
            log_message += "callState: " + callState.name() + "\n";
            log_message += "mediaType: " + mediaType.name() + "\n";
            log_message += "mediaState: " + mediaState.name() + "\n";
            log_message += "pttState: " + pttState.name() + "\n";
            log_message += "remoteDisplayName: " + remoteDisplayName + "\n";
            log_message += "remoteID: " + remoteID + "\n";
            log_message += "isConference: " + isConference + "\n";
            log_message += "isOutGoing: " + isOutGoing + "\n";
            log_message += "isAutoCall: " + isAutoCall + "\n";
            log_message += "isMute: " + isMute + "\n";
            log_message += "duration: " + duration + "\n";
            com.pelberen.sdk.common.logging.Logger.debug(logger, log_message);
        } catch (Exception ex) {
            com.pelberen.sdk.common.logging.Logger.error(logger, "Error when trying to logCall: " + ex.getMessage());
        }
    }

    /**
     * Compares ids ignoring case. Two calls that both have empty or null ids never match.
     */
    public boolean sameCallId(Call call) {
        if (call == null || TextUtils.isEmpty(callId) || TextUtils.isEmpty(call.callId)) {
            return false;
        }
        return callId.equalsIgnoreCase(call.callId);
    }

    public boolean sameCallId(String id) {
        if (TextUtils.isEmpty(callId) || TextUtils.isEmpty(id)) {
            return false;
        }
        return callId.equalsIgnoreCase(id);
    }

    /**
     * Requires a non-empty remoteID on both sides and compares them ignoring case, unlike
     * getIsSameContact, which is case-sensitive.
     */
    public boolean sameCallRemoteID(Call call) {
        if (remoteID.isEmpty() || call == null || call.remoteID == null || call.remoteID.isEmpty()) {
            return false;
        }

        return remoteID.equalsIgnoreCase(call.remoteID);
    }

    public void setAutoCall(boolean autoCall) {
        isAutoCall = autoCall;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public void setClientVersion(ClientVersion clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setConference(boolean conference) {
        isConference = conference;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIsEmergency(boolean emergency) {
        isEmergency = emergency;
    }

    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void setOutGoing(boolean outGoing) {
        isOutGoing = outGoing;
    }

    public void setPttState(PttState pttState) {
        this.pttState = pttState;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemoteContact(String remoteContact) {
        this.remoteContact = remoteContact;
    }

    public void setRemoteDisplayName(String remoteDisplayName) {
        this.remoteDisplayName = remoteDisplayName;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setSupportTelephoneEvent(boolean supportTelephoneEvent) {
        this.supportTelephoneEvent = supportTelephoneEvent;
    }
}

/*
 * Mutable holder for the state of the current session: which contact is active, the incoming and
 * outgoing transmission types, and the mute and emergency flags.
 */
package com.pelberen.sdk.models;

public class ActiveTransmission {
    /**
     * Id and display name start as empty strings rather than null, so reads before any set return
     * "".
     */
    private String activeContactId = "";
    private String activeContactDisplayName = "";
    /**
     * Both directions start as TransmissionType.None until a setter changes them.
     */
    private TransmissionType incomingTransmissionType = TransmissionType.None;
    private TransmissionType outgoingTransmissionType = TransmissionType.None;
    /**
     * Read and written through getIsCurrentTransmissionMuted and setIsCurrentTransmissionMuted,
     * not through accessors named after the field.
     */
    private boolean isSessionMuted;
    /**
     * Defaults to false until setEmergencySession changes it.
     */
    private boolean isEmergencySession;


    public boolean isEmergencySession() {
        return isEmergencySession;
    }

    public String getActiveContactDisplayName() {
        return activeContactDisplayName;
    }

    public String getActiveContactId() {
        return activeContactId;
    }
    public TransmissionType getIncomingTransmissionType() {
        return incomingTransmissionType;
    }

    public boolean getIsCurrentTransmissionMuted() {
        return isSessionMuted;
    }
    public TransmissionType getOutgoingTransmissionType() {
        return outgoingTransmissionType;
    }

    public void setActiveContactDisplayName(String activeContactDisplayName) {
        this.activeContactDisplayName = activeContactDisplayName;
    }

    public void setActiveContactId(String activeContactId) {
        this.activeContactId = activeContactId;
    }

    public void setEmergencySession(boolean emergencySession) {
        isEmergencySession = emergencySession;
    }

    public void setIncomingTransmissionType(TransmissionType incomingTransmissionType) {
        this.incomingTransmissionType = incomingTransmissionType;
    }

    public void setIsCurrentTransmissionMuted(boolean sessionMuted) {
        isSessionMuted = sessionMuted;
    }

    public void setOutgoingTransmissionType(TransmissionType outgoingTransmissionType) {
        this.outgoingTransmissionType = outgoingTransmissionType;
    }
}

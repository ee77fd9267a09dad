/*
 * Mutable record of one call-log entry. It holds the address and contact name, the date and
 * duration, the state and action, the last active speaker, chat message details, the pin flag, the
 * active transmission and the MucAffiliation. Getters and setters read and write each field with
 * no checks, and a copy constructor clones an entry field by field.
 */
package com.pelberen.sdk.models;

import com.pelberen.sdk.models.contacts.MucAffiliation;

import java.util.Date;

public class CallLog {
    /**
     * Numeric id, kept separately from the string callLogId; it is 0 until set.
     */
    private int id;
    private String callLogId;
    private CallLogState callLogState;
    /**
     * Stored as a long; getDuration and setDuration pass it through unchanged, with no unit
     * conversion.
     */
    private long duration;
    private String address;
    private Date date;
    private String contactDisplayName;

    private String lastActiveSpeakerId;
    private String lastActiveSpeakerDisplayName;
    private String lastActiveSpeakerRoleColor;
    private CallLogAction callLogAction;
    private CallLogAction typeOfChatMessage;
    private String chatMessage;
    private boolean hasAttachment;
    /**
     * Explicitly false; the copy constructor carries it over.
     */
    private boolean isPinned = false;
    private ActiveTransmission activeTransmission;
    private MucAffiliation affiliation;

    /**
     * Leaves every field at its Java default: null references, zero numbers and false flags.
     */
    public CallLog() {
    }

    /**
     * Shallow copy: primitives and strings are copied, but date, activeTransmission and
     * affiliation refer to the same objects as in the source. Changing the shared Date or
     * ActiveTransmission through one entry therefore shows in the other. A null argument throws
     * NullPointerException.
     */
    public CallLog(CallLog callLog) {
        this.id = callLog.id;
        this.callLogId = callLog.callLogId;
        this.callLogState = callLog.callLogState;
        this.duration = callLog.duration;
        this.address = callLog.address;
        this.date = callLog.date;
        this.contactDisplayName = callLog.contactDisplayName;

        this.lastActiveSpeakerId = callLog.lastActiveSpeakerId;
        this.lastActiveSpeakerDisplayName = callLog.lastActiveSpeakerDisplayName;
        this.lastActiveSpeakerRoleColor = callLog.lastActiveSpeakerRoleColor;
        this.callLogAction = callLog.callLogAction;
        this.typeOfChatMessage = callLog.typeOfChatMessage;
        this.chatMessage = callLog.chatMessage;
        this.hasAttachment = callLog.hasAttachment;
        this.isPinned = callLog.isPinned;
        // The ActiveTransmission is shared, not cloned, so its setters change both entries.
        this.activeTransmission = callLog.activeTransmission;

        this.affiliation = callLog.affiliation;
    }

    public ActiveTransmission getActiveTransmission() {
        return activeTransmission;
    }

    public String getAddress() {
        return address;
    }

    public MucAffiliation getAffiliation() {
        return affiliation;
    }

    public CallLogAction getCallLogAction() {
        return callLogAction;
    }

    public String getCallLogId() {
        return callLogId;
    }

    public CallLogState getCallLogState() {
        return callLogState;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public String getContactDisplayName() {
        return contactDisplayName;
    }

    /**
     * Returns the stored Date itself, so changing that object changes this entry.
     */
    public Date getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getLastActiveSpeakerDisplayName() {
        return lastActiveSpeakerDisplayName;
    }

    public String getLastActiveSpeakerId() {
        return lastActiveSpeakerId;
    }

    public String getLastActiveSpeakerRoleColor() {
        return lastActiveSpeakerRoleColor;
    }

    public CallLogAction getTypeOfChatMessage() {
        return typeOfChatMessage;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setActiveTransmission(ActiveTransmission activeTransmission) {
        this.activeTransmission = activeTransmission;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAffiliation(MucAffiliation affiliation) {
        this.affiliation = affiliation;
    }

    public void setCallLogAction(CallLogAction callLogAction) {
        this.callLogAction = callLogAction;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    public void setCallLogState(CallLogState callLogState) {
        this.callLogState = callLogState;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public void setContactDisplayName(String contactDisplayName) {
        this.contactDisplayName = contactDisplayName;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object change this entry.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastActiveSpeakerDisplayName(String lastActiveSpeakerDisplayName) {
        this.lastActiveSpeakerDisplayName = lastActiveSpeakerDisplayName;
    }

    public void setLastActiveSpeakerId(String lastActiveSpeakerId) {
        this.lastActiveSpeakerId = lastActiveSpeakerId;
    }

    public void setLastActiveSpeakerRoleColor(String lastActiveSpeakerRoleColor) {
        this.lastActiveSpeakerRoleColor = lastActiveSpeakerRoleColor;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public void setTypeOfChatMessage(CallLogAction typeOfChatMessage) {
        this.typeOfChatMessage = typeOfChatMessage;
    }
}

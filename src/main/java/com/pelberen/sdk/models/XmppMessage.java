/*
 * Plain mutable holder for one chat message: each field is written through its setter and read
 * back unchanged, with no checking, copying or conversion in between. Fields start at Java
 * defaults (null, false, 0) except the message state, which starts as Received, so any field a
 * builder leaves unset reads as that default rather than failing.
 */
package com.pelberen.sdk.models;

import android.location.Location;

import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.contacts.MucAffiliation;

import java.util.Date;

/**
 * A chat message as it came over XMPP, one-to-one or from a group room, live or from the archive:
 * its text, sender, thread and location, and the attachment its out-of-band data describes.
 * groupId is the room's id for a group message; destination, when set, is the conversation the
 * message belongs to (for example the peer of a message this user sent from another device).
 */
public class XmppMessage {

    /**
     * Null until set; no equals or hashCode is defined, so two instances with the same messageId
     * are still different objects in sets and maps.
     */
    private String messageId;
    private String from;
    private String fromDisplayName;
    private String groupId;
    private String destination;
    private String message;
    private String threadId;
    /**
     * The Date reference is stored as given, so later changes to that Date object show through
     * getDate.
     */
    private Date date;
    /**
     * Independent of chatConversationMessageState; setting one never changes the other.
     */
    private boolean outgoing;
    private boolean splash;
    private boolean forward;
    private boolean defaultRead;
    /**
     * Held by reference like date; the platform Location is mutable, so changing it after
     * setLocation also changes this message's location.
     */
    private Location location;
    private MucAffiliation affiliation;
    /**
     * The one field with a non-default start: a message whose state is never set reads as
     * Received, outgoing or not, so code building an outgoing message must set its state itself.
     */
    private ChatConversationMessageState chatConversationMessageState = ChatConversationMessageState.Received;
    /**
     * Null until set; nothing in this class links it to the URL, name, size or dimension fields,
     * so they can be set or left empty independently of it.
     */
    private ChatAttachmentType chatAttachmentType;
    private String downloadUrl;
    private String playbackUrl;
    private String videoThumbnailUrl;
    private String fileName;
    /**
     * A long, unlike the int fields around it; like them it stays 0 until set, so 0 cannot tell an
     * unset value from a real zero.
     */
    private long attachmentSize;
    /**
     * Like attachmentSize, these stay 0 until set; width and height are kept separately, with no
     * check that both are set.
     */
    private int attachmentDuration;
    private int mediaWidth;
    private int mediaHeight;
    /**
     * Stays 0 unless set; the class gives it no unit or meaning, so any check on it belongs to the
     * code that reads it.
     */
    private int expiration;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public boolean isDefaultRead() {
        return defaultRead;
    }

    public void setDefaultRead(boolean defaultRead) {
        this.defaultRead = defaultRead;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public MucAffiliation getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(MucAffiliation affiliation) {
        this.affiliation = affiliation;
    }

    public ChatConversationMessageState getChatConversationMessageState() {
        return chatConversationMessageState;
    }

    public void setChatConversationMessageState(ChatConversationMessageState chatConversationMessageState) {
        this.chatConversationMessageState = chatConversationMessageState;
    }

    public ChatAttachmentType getChatAttachmentType() {
        return chatAttachmentType;
    }

    public void setChatAttachmentType(ChatAttachmentType chatAttachmentType) {
        this.chatAttachmentType = chatAttachmentType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public int getAttachmentDuration() {
        return attachmentDuration;
    }

    public void setAttachmentDuration(int attachmentDuration) {
        this.attachmentDuration = attachmentDuration;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }
}

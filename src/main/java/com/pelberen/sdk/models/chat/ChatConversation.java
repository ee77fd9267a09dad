/*
 * Mutable record of one conversation: its identity, display details, dates, unread count, last
 * message and group member count. Values are stored and returned as given, with no validation and
 * no derived state beyond getStringId. It can reference a ChatMessage through its last message,
 * and ChatMessage can in turn reference a ChatConversation, so the two may form a cycle.
 */
package com.pelberen.sdk.models.chat;

import java.util.Date;

public class ChatConversation
{
    private String DisplayName;
    private Date FirstUpdatedDate;
    private int groupMembersCount;
    /**
     * Boxed so an unassigned id stays null; getStringId relies on that.
     */
    private Long Id;
    private String ImageUri;
    private ChatMessage LastMessage;
    private Date LastUpdatedDate;
    private String ParticipantId;
    /**
     * A long count that defaults to 0; the setter accepts any value, negatives included.
     */
    private long UnreadMessages;
    private String UnsetMessage;
    private Date joinToMucSubDate;

    public String getDisplayName()
    {
        return DisplayName;
    }

    public Date getFirstUpdatedDate()
    {
        return FirstUpdatedDate;
    }

    public int getGroupMembersCount()
    {
        return groupMembersCount;
    }

    public Long getId()
    {
        return Id;
    }

    public String getImageUri()
    {
        return ImageUri;
    }

    public Date getJoinToMucSubDate() {
        return joinToMucSubDate;
    }

    public ChatMessage getLastMessage()
    {
        return LastMessage;
    }

    public Date getLastUpdatedDate()
    {
        return LastUpdatedDate;
    }

    public String getParticipantId()
    {
        return ParticipantId;
    }

    /**
     * Returns null while Id is unset instead of unboxing it, which would throw. Otherwise an id of
     * 42 gives "42".
     */
    public String getStringId()
    {
        return Id == null ? null : Long.toString(Id);
    }

    public long getUnreadMessages()
    {
        return UnreadMessages;
    }

    public String getUnsetMessage()
    {
        return UnsetMessage;
    }

    public void setDisplayName(String displayName)
    {
        DisplayName = displayName;
    }

    public void setFirstUpdatedDate(Date firstUpdatedDate)
    {
        FirstUpdatedDate = firstUpdatedDate;
    }

    public void setGroupMembersCount(int groupMembersCount)
    {
        this.groupMembersCount = groupMembersCount;
    }

    public void setId(Long id)
    {
        Id = id;
    }

    public void setImageUri(String imageUri)
    {
        ImageUri = imageUri;
    }

    public void setJoinToMucSubDate(Date joinToMucSubDate) {
        this.joinToMucSubDate = joinToMucSubDate;
    }

    public void setLastMessage(ChatMessage lastMessage)
    {
        LastMessage = lastMessage;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate)
    {
        LastUpdatedDate = lastUpdatedDate;
    }

    public void setParticipantId(String participantId)
    {
        ParticipantId = participantId;
    }

    public void setUnreadMessages(long unreadMessages)
    {
        UnreadMessages = unreadMessages;
    }

    public void setUnsetMessage(String unsetMessage)
    {
        UnsetMessage = unsetMessage;
    }

}

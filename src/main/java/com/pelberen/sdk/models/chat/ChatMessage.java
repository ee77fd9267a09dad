/*
 * Mutable model of one chat message, holding its text, sender, conversation link, state, counters,
 * optional attachment, location, call log and playback list. Defaults set at construction mark a
 * new message as unread, not splash, not forwarded, not playing and not selected, with state
 * Created, splash state none and a fresh ChatMarkerStatuses instance. Everything else is assigned
 * through setters and returned unchanged by getters; only getStringId derives a value. Three
 * public fields, currentPosition, isPlaying and IsSelected, are read and written directly, and
 * IsSelected is also reachable through isSelected and setIsSelected.
 */
package com.pelberen.sdk.models.chat;

import android.location.Location;

import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.contacts.MucAffiliation;

import java.util.ArrayList;
import java.util.Date;

public class ChatMessage extends BaseChatMessage
{
    private ChatAttachment ChatAttachment;
    /**
     * May point to a conversation whose last message refers back here, so the two objects can form
     * a cycle.
     */
    private ChatConversation ChatConversation;
    private String ChatConversationId;
    private Date Date;
    /**
     * Boxed so a message without an assigned id keeps null; getStringId depends on this.
     */
    private Long Id;
    private String Message;
    private boolean OutGoing;
    /**
     * A raw int with no mapping to any enum in this class; the setter stores any value.
     */
    private int Type;
    private boolean UnreadMessage;
    private boolean isSplash;
    private MucAffiliation affiliation;
    private CallLog callLog;
    private String externalId;
    private boolean isForward;
    private Location location;
    private String fromId;
    private String fromDisplayName;
    /**
     * The counters start at 0 and change only through their setters; no method increments them.
     */
    private int displayCounter;
    private int receiveCounter;
    /**
     * Created eagerly so getGroupChatMarkerStatus returns an object on a new message; calling the
     * setter with null undoes that.
     */
    private ChatMarkerStatuses groupChatMarkerStatus = new ChatMarkerStatuses();
    /**
     * Defaults to Created, which the constructor does not override.
     */
    private ChatConversationMessageState State = ChatConversationMessageState.Created;
    private SplashMessageState splashMessageState;
    private String threadId;

    /**
     * Stays null until setPlayBackMessages is called. The getter then returns that same list, so
     * changes made through either reference are shared.
     */
    private ArrayList<ChatMessage> playBackMessages;

    /**
     * Public and not set by the constructor, so it starts at 0.
     */
    public int currentPosition;
    public boolean isPlaying;
    public boolean IsSelected;

    /**
     * UnreadMessage starts true, so a message counts as unread until setUnreadMessage(false) is
     * called.
     */
    public ChatMessage()
    {
        super();
        this.UnreadMessage = true;
        this.isSplash = false;
        // isSplash and splashMessageState are independent fields; setting one never updates the
        // other.
        this.splashMessageState = com.pelberen.sdk.models.chat.SplashMessageState.none;
        this.isForward = false;
        isPlaying = false;
        IsSelected = false;
    }

    public MucAffiliation getAffiliation()
    {
        return affiliation;
    }

    public CallLog getCallLog()
    {
        return callLog;
    }

    public com.pelberen.sdk.models.chat.ChatAttachment getChatAttachment()
    {
        return ChatAttachment;
    }

    public com.pelberen.sdk.models.chat.ChatConversation getChatConversation()
    {
        return ChatConversation;
    }

    public String getChatConversationId()
    {
        return ChatConversationId;
    }

    public Date getDate()
    {
        return Date;
    }

    public int getDisplayCounter()
    {
        return displayCounter;
    }

    public String getExternalId()
    {
        return externalId;
    }

    public String getFromDisplayName()
    {
        return fromDisplayName;
    }

    public String getFromId()
    {
        return fromId;
    }

    public ChatMarkerStatuses getGroupChatMarkerStatus()
    {
        return groupChatMarkerStatus;
    }

    public Long getId()
    {
        return Id;
    }

    public boolean getIsForward()
    {
        return isForward;
    }

    public Location getLocation()
    {
        return location;
    }

    public String getMessage()
    {
        return Message;
    }

    public ArrayList<ChatMessage> getPlayBackMessages()
    {
        return playBackMessages;
    }

    public int getReceiveCounter()
    {
        return receiveCounter;
    }

    public com.pelberen.sdk.models.chat.SplashMessageState getSplashMessageState()
    {
        return splashMessageState;
    }


    public ChatConversationMessageState getState()
    {
        return State;
    }

    /**
     * Returns null while Id is unset instead of unboxing it; an id of 7 gives "7".
     */
    public String getStringId()
    {
        return Id == null ? null : Long.toString(Id);
    }

    public String getThreadId()
    {
        return threadId;
    }

    public int getType()
    {
        return Type;
    }

    public boolean isOutGoing()
    {
        return OutGoing;
    }

    public boolean isSelected()
    {
        return IsSelected;
    }

    public boolean isSplash()
    {
        return isSplash;
    }

    public boolean isUnreadMessage()
    {
        return UnreadMessage;
    }

    public void setAffiliation(com.pelberen.sdk.models.contacts.MucAffiliation affiliation)
    {
        this.affiliation = affiliation;
    }

    public void setCallLog(CallLog callLog)
    {
        this.callLog = callLog;
    }

    public void setChatAttachment(com.pelberen.sdk.models.chat.ChatAttachment chatAttachment)
    {
        ChatAttachment = chatAttachment;
    }

    public void setChatConversation(com.pelberen.sdk.models.chat.ChatConversation chatConversation)
    {
        ChatConversation = chatConversation;
    }

    public void setChatConversationId(String chatConversationId)
    {
        ChatConversationId = chatConversationId;
    }

    public void setDate(Date date)
    {
        Date = date;
    }

    public void setDisplayCounter(int displayCounter)
    {
        this.displayCounter = displayCounter;
    }

    public void setExternalId(String externalId)
    {
        this.externalId = externalId;
    }

    public void setFromDisplayName(String fromDisplayName)
    {
        this.fromDisplayName = fromDisplayName;
    }

    public void setFromId(String fromId)
    {
        this.fromId = fromId;
    }

    public void setGroupChatMarkerStatus(ChatMarkerStatuses groupChatMarkerStatus)
    {
        this.groupChatMarkerStatus = groupChatMarkerStatus;
    }

    public void setId(Long id)
    {
        Id = id;
    }

    public void setIsForward(boolean isForward)
    {
        this.isForward = isForward;
    }

    public void setIsSelected(boolean selected)
    {
        this.IsSelected = selected;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public void setMessage(String message)
    {
        Message = message;
    }

    public void setOutGoing(boolean outGoing)
    {
        OutGoing = outGoing;
    }

    public void setPlayBackMessages(ArrayList<com.pelberen.sdk.models.chat.ChatMessage> playBackMessages)
    {
        this.playBackMessages = playBackMessages;
    }

    public void setReceiveCounter(int receiveCounter)
    {
        this.receiveCounter = receiveCounter;
    }

    public void setSplash(boolean splash)
    {
        isSplash = splash;
    }

    public void setSplashMessageState(com.pelberen.sdk.models.chat.SplashMessageState splashMessageState)
    {
        this.splashMessageState = splashMessageState;
    }

    public void setState(ChatConversationMessageState state)
    {
        State = state;
    }

    public void setThreadId(String threadId)
    {
        this.threadId = threadId;
    }

    public void setType(int type)
    {
        Type = type;
    }

    public void setUnreadMessage(boolean unreadMessage)
    {
        UnreadMessage = unreadMessage;
    }
}

/*
 * Result of a message request: the conversation id, the messages and whether the set is partial.
 * The partial flag is fixed by the constructor, while the id and the list can be replaced later.
 */
package com.pelberen.sdk.models.chat;

import java.util.ArrayList;
import java.util.List;

public class RequestChatMessagesResult
{

    private String chatConversationId;
    private List<ChatMessage> chatMessages;
    private boolean partial;

    public RequestChatMessagesResult(boolean partial, List<ChatMessage> chatMessages, String chatConversationId) {
        this.partial = partial;
        this.chatMessages = chatMessages;
        this.chatConversationId = chatConversationId;
    }

    public String getChatConversationId() {
        return chatConversationId;
    }

    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public boolean isPartial() {
        return partial;
    }

    public void setChatConversationId(String chatConversationId) {
        this.chatConversationId = chatConversationId;
    }

    /**
     * Accepts only an ArrayList, although the constructor and the getter use List.
     */
    public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

}

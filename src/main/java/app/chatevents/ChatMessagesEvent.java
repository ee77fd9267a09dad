/*
 * Carries the added and the changed chat messages as two separate lists, passed in unchanged.
 */
package app.chatevents;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.List;

/**
 * Chat messages that were added and those that were updated.
 */
public class ChatMessagesEvent {
    private final List<ChatMessage> newMessages;
    private final List<ChatMessage> updatedMessages;

    /**
     * Either list may be empty when a change brings only one kind.
     */
    public ChatMessagesEvent(List<ChatMessage> newMessages, List<ChatMessage> updatedMessages) {
        this.newMessages = newMessages;
        this.updatedMessages = updatedMessages;
    }

    public List<ChatMessage> getNewMessages() {
        return newMessages;
    }

    public List<ChatMessage> getUpdatedMessages() {
        return updatedMessages;
    }
}

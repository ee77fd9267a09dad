/*
 * Immutable event wrapping arrived chat messages; the getter returns the list the constructor
 * received, not a copy.
 */
package chatevents;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.List;

/**
 * Chat messages that arrived.
 */
public class IncomingChatMessagesEvent {
    private final List<ChatMessage> chatMessages;

    public IncomingChatMessagesEvent(List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }
}

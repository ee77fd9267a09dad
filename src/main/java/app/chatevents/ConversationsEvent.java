/*
 * Carries the loaded or changed chat conversations as one list, passed in unchanged.
 */
package app.chatevents;

import com.pelberen.sdk.models.chat.ChatConversation;

import java.util.List;

/**
 * The chat conversations as loaded or changed.
 */
public class ConversationsEvent {
    private final List<ChatConversation> conversations;

    public ConversationsEvent(List<ChatConversation> conversations) {
        this.conversations = conversations;
    }

    public List<ChatConversation> getConversations() {
        return conversations;
    }
}

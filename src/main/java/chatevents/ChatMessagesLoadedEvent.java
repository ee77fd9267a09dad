package chatevents;

import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.List;

/**
 * A conversation's older messages were loaded from the server; the list is null when the load was
 * refused or failed.
 */
public class ChatMessagesLoadedEvent {
    public final String conversationId;
    public final List<ChatMessage> messages;

    public ChatMessagesLoadedEvent(String conversationId, List<ChatMessage> messages) {
        this.conversationId = conversationId;
        this.messages = messages;
    }
}

package events;

import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * A contact's chat state (composing, paused ...) in a conversation.
 */
public class ChatStateEvent {
    public final String messageId;
    public final ChatState state;
    public final String contactId;

    public ChatStateEvent(String messageId, ChatState state, String contactId) {
        this.messageId = messageId;
        this.state = state;
        this.contactId = contactId;
    }
}

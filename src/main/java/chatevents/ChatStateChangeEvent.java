/*
 * Immutable event naming a message, the contact whose typing state changed, and that state. The
 * constructor takes message id, state and contact id in that order, and each getter returns one of
 * them unchanged.
 */
package chatevents;

import com.pelberen.sdk.models.ChatStateNotification;

/**
 * A contact's typing state for a message: composing or paused.
 */
public class ChatStateChangeEvent {
    private final String messageId;
    private final ChatStateNotification state;
    private final String contactId;

    public ChatStateChangeEvent(String messageId, ChatStateNotification state, String contactId) {
        this.messageId = messageId;
        this.state = state;
        this.contactId = contactId;
    }

    public String getMessageId() {
        return messageId;
    }

    public ChatStateNotification getState() {
        return state;
    }

    public String getContactId() {
        return contactId;
    }
}

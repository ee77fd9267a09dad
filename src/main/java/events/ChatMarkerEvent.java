package events;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;

import java.util.Date;

import org.jxmpp.jid.Jid;

/**
 * A chat marker (received or displayed) for a message this user sent, with the time it was made
 * (resource). The state may be rewritten to the message's aggregate state before it is handed on.
 */
public class ChatMarkerEvent {
    public final Jid from;
    public final String messageId;
    public ChatConversationMessageState state;
    public final Date resource;

    public ChatMarkerEvent(Jid from, String messageId, ChatConversationMessageState state, Date resource) {
        this.from = from;
        this.messageId = messageId;
        this.state = state;
        this.resource = resource;
    }
}

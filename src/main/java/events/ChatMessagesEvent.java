package events;

import com.pelberen.sdk.models.XmppMessage;
import java.util.List;

/**
 * Chat messages that arrived over XMPP.
 */
public class ChatMessagesEvent {
    public final List<XmppMessage> messages;

    public ChatMessagesEvent(List<XmppMessage> messages) {
        this.messages = messages;
    }
}

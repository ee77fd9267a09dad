package chatevents;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMarkerStatuses;

import java.util.Map;

/**
 * A chat message changed its state. For a group message, readFrom ("2/4") and the members'
 * markers come with it; they are null otherwise.
 */
public class ChatMessageStateChangedEvent {
    public final String messageId;
    public final String conversationId;
    public final ChatConversationMessageState state;
    public final String readFrom;
    public final Map<String, ChatMarkerStatuses.ChatMarkerStatus> markers;

    public ChatMessageStateChangedEvent(String messageId, String conversationId, ChatConversationMessageState state,
                                        String readFrom, Map<String, ChatMarkerStatuses.ChatMarkerStatus> markers) {
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.state = state;
        this.readFrom = readFrom;
        this.markers = markers;
    }
}

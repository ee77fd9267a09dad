package chatevents;

import com.pelberen.sdk.models.chat.ChatAttachmentState;

/**
 * Upload progress of a chat message's attachment: its state and percent done.
 */
public class XmppAttachedFileStatusEvent {
    public final String messageId;
    public final String conversationId;
    public final ChatAttachmentState state;
    public final int progress;

    public XmppAttachedFileStatusEvent(String messageId, String conversationId, ChatAttachmentState state, int progress) {
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.state = state;
        this.progress = progress;
    }
}

package chatevents;

/**
 * The chat conversations changed; carries no data.
 */
public class ChatConversationsChangedEvent {
}

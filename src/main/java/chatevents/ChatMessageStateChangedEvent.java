package chatevents;

/**
 * A chat message changed its state; carries no data.
 */
public class ChatMessageStateChangedEvent {
}

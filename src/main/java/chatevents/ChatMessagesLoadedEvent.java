package chatevents;

/**
 * Chat messages were loaded from the server; carries no data.
 */
public class ChatMessagesLoadedEvent {
}

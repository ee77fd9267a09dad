package chatevents;

/**
 * A chat receipt arrived; carries no data.
 */
public class ReceiptReceivedEvent {
}

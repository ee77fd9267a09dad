package connection;

/**
 * Whether chat messages and interactions waiting for a connection are to be sent now.
 */
public class ChatFlushEvent {
    public final boolean flush;

    public ChatFlushEvent(boolean flush) {
        this.flush = flush;
    }
}

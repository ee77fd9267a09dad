package xmppevents;

/**
 * The server's PTT tag for this user.
 */
public class PttTagEvent {
    public final String tag;

    public PttTagEvent(String tag) {
        this.tag = tag;
    }
}

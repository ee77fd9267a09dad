package sipevents;

/**
 * A SIP INFO answer in a call: its CSeq handle, content type and body.
 */
public class SipInfoEvent {
    public final String callId;
    public final String handle;
    public final String contentType;
    public final String body;

    public SipInfoEvent(String callId, String handle, String contentType, String body) {
        this.callId = callId;
        this.handle = handle;
        this.contentType = contentType;
        this.body = body;
    }
}

package sipevents;

/**
 * A DTMF digit received in a call.
 */
public class DtmfReceivedEvent {
    public final String callId;
    public final String dtmf;

    public DtmfReceivedEvent(String callId, String dtmf) {
        this.callId = callId;
        this.dtmf = dtmf;
    }
}

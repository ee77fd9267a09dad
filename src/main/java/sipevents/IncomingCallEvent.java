package sipevents;

import com.pelberen.sdk.models.sip.Call;

/**
 * A call came in from the SIP stack.
 */
public class IncomingCallEvent {
    private final Call call;

    public IncomingCallEvent(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return call;
    }
}

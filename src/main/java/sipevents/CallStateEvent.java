/*
 * Immutable holder for one call state change: the call, the state it entered and the reason, each
 * set once in the constructor and returned by its getter. None of the three is checked for null,
 * so subscribers get exactly what was passed in.
 */
package sipevents;

import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;

/**
 * A SIP call changed its state, with the reason for the change.
 */
public class CallStateEvent {
    private final Call call;
    private final CallState state;
    private final CallStateReason reason;

    public CallStateEvent(Call call, CallState state, CallStateReason reason) {
        this.call = call;
        this.state = state;
        this.reason = reason;
    }

    public Call getCall() {
        return call;
    }

    public CallState getState() {
        return state;
    }

    public CallStateReason getReason() {
        return reason;
    }
}

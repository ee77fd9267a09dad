package deviceevents;

/**
 * The cellular call state changed (a TelephonyManager CALL_STATE_* value).
 */
public class CallStateEvent {
    private final int callState;

    public CallStateEvent(int callState) {
        this.callState = callState;
    }
}

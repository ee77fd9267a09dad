/*
 * Wraps a single ConnectionState, set once in the constructor and returned unchanged by getState,
 * null included.
 */
package sipevents;

import com.pelberen.sdk.services.sip.events.ConnectionState;

/**
 * The call connection quality changed.
 */
public class ConnectionStateEvent {
    private final ConnectionState state;

    public ConnectionStateEvent(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}

package app.connectivity;

import com.pelberen.sdk.models.ConnectionData;

/**
 * The network connection changed; carries its new state.
 */
public class ConnectivityEvent {
    public final ConnectionData connectionData;

    public ConnectivityEvent(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }
}

/*
 * Tracks whether the device is connected, and over what kind of link, and republishes each
 * connection change. start registers on the general bus and takes an initial reading from
 * ConnectivityManager, which must already be set. Each ConnectivityEvent then either goes straight
 * to publishChange or, when it reports a connection the system does not yet show, through
 * dispatchEvent, which a subclass may defer. publishChange moves the current values into the
 * previous ones, posts an event-collector message and a sticky ConnectionDataHolder, and so feeds
 * getCurrentData and hasDataChanged.
 */
package app.login;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.connectivity.ConnectivityEvent;
import app.eventcollector.EventCollectorMessage;
import app.session.ConnectionDataHolder;
import app.util.EventBusManager;

import com.pelberen.sdk.models.ConnectionData;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.eventCollecting.EventCollectorData;
import com.pelberen.sdk.models.eventCollecting.EventCollectorType;

import org.greenrobot.eventbus.Subscribe;

public class NetworkMonitor {

    ConnectivityManager connectivityManager;

    /**
     * Boxed, and null until start or the first change sets it.
     */
    private Boolean connected;
    private ConnectionType connectionType;

    private ConnectionData previousData = new ConnectionData(false, null, null, null, 0, false, false);
    /**
     * currentData is never null: it starts as a disconnected placeholder, and publishChange reads
     * the event's data before storing it.
     */
    private ConnectionData currentData = new ConnectionData(false, null, null, null, 0, false, false);
    private ConnectionType previousType = ConnectionType.Unknown;
    private Boolean previousConnected = false;

    /* Helpers */

    private void publishChange(ConnectivityEvent event) {
        // The previous values must be copied before connected, connectionType and currentData are
        // overwritten, or they would hold the new values.
        previousConnected = connected;
        previousType = connectionType;
        connected = event.connectionData.isConnected();
        connectionType = event.connectionData.getConnectionType();
        previousData = currentData;
        currentData = event.connectionData;

        // send event to event collector
        EventCollectorType type = currentData.isConnected() ? EventCollectorType.ConnectivityChange : EventCollectorType.NoConnectivity;
        EventCollectorData data = EventCollectorData.Companion.unknownEventDataFactory(type, null);
        EventCollectorMessage message = new EventCollectorMessage(data);
        EventBusManager.get(EventBusType.GENERAL).post(message);
        // Sticky, so subscribers that register later still get the latest connection data.
        EventBusManager.getDefault().postSticky(new ConnectionDataHolder(event.connectionData));
    }

    /**
     * Reads only the system's active network. No network gives None, mobile and wifi count as
     * connected, and any other type is Unknown and not connected. It leaves currentData and the
     * previous values untouched.
     */
    private void refreshNetworkState() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            connectionType = ConnectionType.None;
            connected = false;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            connectionType = ConnectionType.Mobile;
            connected = true;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = ConnectionType.Wifi;
            connected = true;
        } else {
            connectionType = ConnectionType.Unknown;
            connected = false;
        }
    }

    void start() {
        EventBusManager.registerTypes(this, EventBusType.GENERAL);
        refreshNetworkState();
    }

    /* Public interface */

    public ConnectionData getCurrentData() {
        return currentData;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public boolean hasDataChanged() {
        // Relies on ConnectionData.equals, and is true when the latest change brought data
        // different from the data before it.
        return !currentData.equals(previousData);
    }

    /**
     * NetworkMonitorImpl overrides this to hand the work to BackgroundExecutor.execute.
     */
    protected void dispatchEvent(final ConnectivityEvent event) {
        if (!isNetworkAvailable()) {
            dispatchEvent(event);
            return;
        }

        publishChange(event);
    }

    public Boolean getConnected() {
        return connected;
    }

    public boolean isNetworkAvailable() {
        // False when there is no ConnectivityManager, no active network, or an active network that
        // is not yet connected.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isConnected();
            }
        }

        return false;
    }

    /* Subscribe bus events */

    @Subscribe(priority = 10)
    public void onEvent(final ConnectivityEvent event) {
        // Priority 10 runs this before lower-priority ConnectivityEvent subscribers on the same
        // bus. Disconnects, and connects the system already confirms, publish at once; only a
        // connect the system does not yet report goes through dispatchEvent.
        if (event.connectionData.isConnected() && !isNetworkAvailable()) {
            dispatchEvent(event);
        } else {
            publishChange(event);
        }
    }
}

/*
 * Snapshot of network connectivity: the connected flag, IP address, connection and network type,
 * signal level, and whether Wi-Fi and mobile data are enabled. The constructor replaces null
 * inputs with defaults before equals and toString read those fields.
 */
package com.pelberen.sdk.models;

public class ConnectionData {
    private boolean isConnected;
    private String ipAddress;
    private ConnectionType connectionType;
    private NetworkType networkType;
    private int signalLevel;
    private boolean isWifiEnabled;
    private boolean isMobileEnabled;

    public ConnectionData(boolean isConnected, String ip, ConnectionType connectionType, NetworkType networkType,
                          int signalLevel, boolean isWifiEnabled, boolean isMobileEnabled) {
        super();

        this.isConnected = isConnected;
        // Null inputs become "", None and NETWORK_TYPE_NONE, so ipAddress.equals in equals and
        // connectionType.name() in toString never meet null from construction.
        this.ipAddress = (ip == null) ? "" : ip;
        this.connectionType = (connectionType == null) ? ConnectionType.None : connectionType;
        this.networkType = (networkType == null) ? NetworkType.NETWORK_TYPE_NONE : networkType;
        this.signalLevel = signalLevel;
        this.isWifiEnabled = isWifiEnabled;
        this.isMobileEnabled = isMobileEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof ConnectionData) {
            ConnectionData connectionData = (ConnectionData) obj;
            // Signal level and the Wi-Fi and mobile flags are ignored, so two snapshots that
            // differ only in signal strength count as equal.
            isEqual = this.isConnected == connectionData.isConnected
                    && this.ipAddress.equals(connectionData.ipAddress)
                    && this.connectionType == connectionData.connectionType
                    && this.networkType == connectionData.networkType;
        }

        return isEqual;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public boolean getIsWifiEnabled() {
        return isWifiEnabled;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public boolean isConnected() {
        return this.isConnected;
    }

    public boolean isMobileEnabled() {
        return isMobileEnabled;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Stores the value as given, without the null replacement the constructor applies.
     */
    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    @Override
    public String toString() {
        String isConnected = "isConnected = " + this.isConnected + "\n";
        String ipAddress = "ipAddress = " + this.ipAddress + "\n";
        // Only three fields are printed; network type, signal level and the enabled flags are left
        // out.
        String connectionType = "connectionType = " + this.connectionType.name() + "\n";

        return "ConnectionData:\n" + isConnected + ipAddress + connectionType;
    }
}

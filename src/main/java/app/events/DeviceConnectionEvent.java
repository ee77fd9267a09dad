/*
 * Reports a Bluetooth device connecting or disconnecting, with the device itself.
 */
package app.events;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth headset connected or disconnected.
 */
public class DeviceConnectionEvent {
    private final boolean connected;
    private final BluetoothDevice device;

    /**
     * connected is true on connect, false on disconnect.
     */
    public DeviceConnectionEvent(boolean connected, BluetoothDevice device) {
        this.connected = connected;
        this.device = device;
    }

    public boolean isConnected() {
        return connected;
    }
}

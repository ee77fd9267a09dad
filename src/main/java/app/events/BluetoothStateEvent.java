package app.events;

/**
 * Bluetooth was switched on or off.
 */
public class BluetoothStateEvent {
    private final boolean enabled;

    public BluetoothStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

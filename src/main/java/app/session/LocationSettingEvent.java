package app.session;

/**
 * The device's location setting was switched: whether location was on before, and whether it is
 * now.
 */
public class LocationSettingEvent {
    private final boolean oldValue;
    private final boolean newValue;

    public LocationSettingEvent(boolean oldValue, boolean newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public boolean getOldValue() {
        return oldValue;
    }

    public boolean getNewValue() {
        return newValue;
    }
}

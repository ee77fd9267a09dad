package deviceevents;

/**
 * Airplane mode was switched on or off.
 */
public class AirplaneModeEvent {
    public final boolean enabled;

    public AirplaneModeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}

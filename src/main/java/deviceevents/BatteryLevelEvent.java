package deviceevents;

/**
 * The battery level changed.
 */
public class BatteryLevelEvent {
    public final int level;

    public BatteryLevelEvent(int level) {
        this.level = level;
    }
}

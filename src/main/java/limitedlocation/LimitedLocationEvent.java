package limitedlocation;

/**
 * A limited-location period is set until the given time (epoch milliseconds).
 */
public class LimitedLocationEvent {
    private final long time;

    public LimitedLocationEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}

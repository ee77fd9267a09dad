package deviceevents;

/**
 * A wired headset was plugged in or out.
 */
public class HeadsetPlugEvent {
    private final boolean plugged;

    public HeadsetPlugEvent(boolean plugged) {
        this.plugged = plugged;
    }

    public boolean isPlugged() {
        return plugged;
    }
}

package sipevents;

/**
 * The remote video orientation received in a call.
 */
public class OrientationEvent {
    private final float orientation;

    public OrientationEvent(float orientation) {
        this.orientation = orientation;
    }

    public float getOrientation() {
        return orientation;
    }
}

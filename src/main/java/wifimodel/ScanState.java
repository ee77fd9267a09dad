package wifimodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The result of a Wi-Fi scan: the access points seen and the network the device is connected to.
 */
public class ScanState {

    public static final ScanState INITIAL = new ScanState(Collections.emptyList(), ConnectionInfo.EMPTY);

    private final List<WifiAccessPoint> accessPoints;
    private final ConnectionInfo connection;

    public ScanState(List<WifiAccessPoint> accessPoints, ConnectionInfo connection) {
        this.accessPoints = accessPoints;
        this.connection = connection;
    }

    /** A new list, in scan order, of the access points that pass the filter. */
    public List<WifiAccessPoint> getAccessPoints(Predicate<WifiAccessPoint> filter) {
        List<WifiAccessPoint> passed = new ArrayList<>();
        for (WifiAccessPoint accessPoint : accessPoints) {
            if (filter.test(accessPoint)) {
                passed.add(accessPoint);
            }
        }
        return passed;
    }
}

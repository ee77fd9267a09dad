package xmppevents;

import com.pelberen.sdk.models.Sensor;
import java.util.List;

/**
 * Sensors whose value or status changed since the last such event.
 */
public class PendingSensorsEvent {
    public final List<Sensor> sensors;

    public PendingSensorsEvent(List<Sensor> sensors) {
        this.sensors = sensors;
    }
}

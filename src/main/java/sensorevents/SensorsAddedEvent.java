/*
 * Carries the list it was built with; getSensors returns that same reference, so changes to the
 * list show through the event.
 */
package sensorevents;

import com.pelberen.sdk.models.Sensor;
import java.util.List;

/**
 * Sensors the user now follows.
 */
public class SensorsAddedEvent {
    private final List<Sensor> sensors;

    public SensorsAddedEvent(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }
}

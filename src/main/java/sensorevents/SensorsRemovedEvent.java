package sensorevents;

import java.util.List;

/**
 * Ids of sensors the user no longer follows.
 */
public class SensorsRemovedEvent {
    private final List<String> ids;

    public SensorsRemovedEvent(List<String> ids) {
        this.ids = ids;
    }

    public List<String> getIds() {
        return ids;
    }
}

package app.eventcollector;

import com.pelberen.sdk.models.eventCollecting.EventCollectorData;

/**
 * An event for the event collector, which completes and queues its data.
 */
public class EventCollectorMessage {
    private final EventCollectorData data;

    public EventCollectorMessage(EventCollectorData data) {
        this.data = data;
    }

    public EventCollectorData getData() {
        return data;
    }
}

package events;

import java.util.List;

/**
 * Ids of map entities removed from the roster.
 */
public class MapExtendedDataRemovedEvent {
    private final List<String> ids;

    public MapExtendedDataRemovedEvent(List<String> ids) {
        this.ids = ids;
    }

    public List<String> getIds() {
        return ids;
    }
}

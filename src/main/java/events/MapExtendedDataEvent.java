package events;

import com.pelberen.sdk.models.entities.MapEntity;
import java.util.Map;

/**
 * Map entities (POIs, geofences) from the roster, by id; a full reload replaces all stored ones.
 */
public class MapExtendedDataEvent {
    private final boolean fullReload;
    private final Map<String, MapEntity> data;

    public MapExtendedDataEvent(boolean fullReload, Map<String, MapEntity> data) {
        this.fullReload = fullReload;
        this.data = data;
    }

    public boolean isFullReload() {
        return fullReload;
    }

    public Map<String, MapEntity> getData() {
        return data;
    }
}

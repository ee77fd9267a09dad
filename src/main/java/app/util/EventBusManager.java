/*
 * Keeps one EventBusWrapper per EventBusType in a shared map. Each wrapper is created on first
 * request, enabled with a bus that does not log missing subscribers. Registering and unregistering
 * go through get, so they also create wrappers that do not exist yet. resetAll only disables
 * wrappers that are already in the map.
 */
package app.util;

import org.greenrobot.eventbus.EventBus;

import com.pelberen.sdk.models.EventBusType;

import java.util.HashMap;

public class EventBusManager {

    static volatile HashMap<EventBusType, EventBusWrapper> bmap = new HashMap<>();

    public static EventBusWrapper getDefault() {
        return get(EventBusType.GENERAL);
    }

    /**
     * The unsynchronized read is the fast path. The second read under the class lock stops two
     * threads from each creating and storing a wrapper for the same type.
     */
    public static EventBusWrapper get(EventBusType type) {
        EventBusWrapper eventBus = bmap.get(type);
        if (eventBus != null) {
            return eventBus;
        }

        synchronized (EventBusManager.class) {
            eventBus = bmap.get(type);
            if (eventBus == null) {
                EventBus configuration = EventBus.builder().logNoSubscriberMessages(false).build();
                eventBus = new EventBusWrapper();
                eventBus.enable(configuration);
                bmap.put(type, eventBus);
            }
            return eventBus;
        }
    }

    /**
     * With no types given, nothing is registered.
     */
    public static void registerTypes(Object subscriber, EventBusType... types) {
        for (EventBusType type : types) {
            EventBusWrapper bw = get(type);
            bw.registerIfNeeded(subscriber);
        }
    }

    public static void registerAll(Object subscriber) {
        EventBusType[] needed = EventBusType.values();
        for (EventBusType type : needed) {
            EventBusWrapper bw = get(type);
            bw.registerIfNeeded(subscriber);
        }
    }

    public static void resetAll() {
        for (EventBusType type : EventBusType.values()) {
            if (bmap.containsKey(type)) {
                EventBusWrapper eventBus = bmap.get(type);
                eventBus.disable();
            }
        }
    }

    /**
     * An exception for one type is swallowed, so the loop still unregisters the subscriber from
     * the remaining types.
     */
    public static void unregisterAll(Object subscriber) {
        for (EventBusType type : EventBusType.values()) {
            try {
                EventBusWrapper eventBus = get(type);
                eventBus.unregister(subscriber);
            } catch (Exception ignored) {
            }
        }
    }
}

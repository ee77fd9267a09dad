/*
 * Wraps a greenrobot EventBus so posting can be switched off and events can be handed to a
 * background thread. enable must be called before anything else, since eventBus stays null until
 * then and register, unregister and disable use it directly. While disabled, every post method
 * drops its event silently. The async variants queue the post on a dedicated HandlerThread, so
 * subscribers running in posting-thread mode receive those events there, one at a time in queue
 * order.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;

import org.greenrobot.eventbus.EventBus;

public class EventBusWrapper {

    private EventBus eventBus;
    private boolean enabled;

    /**
     * The thread is started in the constructor and its looper backs asyncHandler for the life of
     * the wrapper.
     */
    private HandlerThread asyncThread = new HandlerThread("EventBusWrapper Async");
    private Handler asyncHandler;

    public EventBusWrapper() {
        asyncThread.start();
        asyncHandler = new Handler(asyncThread.getLooper());
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public void post(Object event) {
        // The enabled check happens at call time; an event already queued by postAsync is still
        // delivered after disable.
        if (!enabled)
            return;
        eventBus.post(event);
    }

    public void postAsync(Object event) {
        if (!enabled)
            return;

        // Returns immediately; the event is posted later from the background thread, so the caller
        // cannot rely on subscribers having run.
        asyncHandler.post(() -> postNow(event));
    }

    private void postNow(Object event) {
        eventBus.post(event);
    }

    public void postSticky(Object event) {
        if (!enabled)
            return;
        eventBus.postSticky(event);
    }

    public void postStickyAsync(Object event) {
        if (!enabled)
            return;

        asyncHandler.post(() -> postStickyNow(event));
    }

    private void postStickyNow(Object event) {
        eventBus.postSticky(event);
    }

    /**
     * Stops the event reaching lower-priority subscribers; only valid inside a handler on the
     * posting thread.
     */
    public void cancelEventDelivery(Object event) {
        // Passed straight to the bus, which only accepts it during delivery on the posting thread.
        eventBus.cancelEventDelivery(event);
    }

    public void registerIfNeeded(Object subscriber) {
        // Checking first avoids the exception EventBus throws when the same subscriber registers
        // twice.
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public void enable(EventBus eventBusConfig) {
        // Sets both the bus and the flag; a later call replaces the bus without moving existing
        // subscribers.
        this.enabled = true;
        this.eventBus = eventBusConfig;
    }

    public void disable() {
        // Clearing sticky events keeps later subscribers from receiving events posted before the
        // wrapper was disabled; the bus stays set, so register and unregister keep working.
        eventBus.removeAllStickyEvents();
        this.enabled = false;
    }

    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }
}

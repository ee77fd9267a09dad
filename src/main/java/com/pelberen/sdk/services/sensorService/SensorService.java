/*
 * Keeps an in-memory table of sensors keyed by id. The table is loaded from the DAO on start, kept
 * in step with added and removed events (which are also persisted), and updated by pubsub items
 * from the XMPP node "<userId>:sensors". Call initialize first, because it opens the database
 * helper, then start, because it creates the handler and loads the table, and only then
 * subscribePubSub, since the item listener uses both. Updates are batched: every matched item
 * cancels the pending publish and reposts it 500 ms later. A PendingSensorsEvent is therefore
 * posted on the XMPP bus only after a quiet period.
 */
package com.pelberen.sdk.services.sensorService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.EventBusManager;

import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.Sensor;
import com.pelberen.sdk.services.chatService.SqlCipherHelper;
import com.pelberen.sdk.services.xmpp.XmppService;

import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.Subscribe;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.slf4j.LoggerFactory;

import sensorevents.SensorsAddedEvent;
import sensorevents.SensorsRemovedEvent;

import sensor.SensorDataPayload;
import sensor.SensorDataProvider;
import sensor.SensorSource;

import xmppevents.PendingSensorsEvent;

public class SensorService {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(SensorService.class.getSimpleName());
    private Handler handler;
    private SensorDbHelper dbHelper = null;
    private SensorSource sensorDao = null;
    Context context;
    public Boolean enabled = false;
    private boolean initialized = false;

    /**
     * Returns the live table itself, so callers see every later put and remove.
     */
    public Hashtable<String, Sensor> getSensorsById() {
        return sensorsById;
    }

    /**
     * A Hashtable, so single puts and gets are synchronized. The table is written by the event
     * handlers and read from the pubsub listener.
     */
    private final Hashtable<String, Sensor> sensorsById = new Hashtable<>();
    /**
     * Guarded by its own monitor: the listener appends under it and publishPendingUpdates drains
     * it under it.
     */
    private final ArrayList<Sensor> pendingSensors = new ArrayList<>();

    private final Runnable publishTask = this::publishPendingUpdates;

    /**
     * Runs on the main looper via handler. It posts the batch and then clears the list, both under
     * the same lock.
     */
    private void publishPendingUpdates() {
        synchronized (pendingSensors) {
            EventBusManager.get(EventBusType.XMPP)
                    .post(new PendingSensorsEvent(pendingSensors));
            pendingSensors.clear();
        }
    }


    /**
     * Should only be called by initializing service
     */
    protected void initialize() {
        EventBusManager.registerAll(this);
        // Registers the parser for the sensor_data element, so matching payloads arrive as
        // SensorDataPayload, which the listener checks for.
        ProviderManager.addExtensionProvider("sensor_data", "http://jabber.org/protocol/sensordata", new SensorDataProvider());
        // Encryption happens before the helper is obtained, so the database is opened only after
        // encryptDatabase returns.
        SqlCipherHelper.encryptDatabase(context, "Sensor.db",SqlCipherHelper.getDatabasePassphrase(context));
        this.dbHelper = SensorDbHelper.Companion.getDatabase(context);
    }

    public void start() {
        // A second call is a no-op. reset does not clear this flag, so the table is not reloaded
        // from the DAO after a reset.
        if (initialized) {
            return;
        }

        this.initialized = true;

        // Posting to the main looper makes each batched publish run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());

        sensorDao = dbHelper.sensorDao();
        for (Sensor sensor : sensorDao.getSensors()) {
            sensorsById.put(sensor.getId(), sensor);
        }
    }

    public void subscribePubSub() {
        // The node name is the user id plus ":sensors", for example "u1:sensors" for user id "u1".
        xmppService.registerNodeAsync(xmppService.getUserId() + ":sensors", itemListener);
    }

    /**
     * Clears the flag and the table, drops the pubsub listener and asks the DAO to refresh.
     * handler and sensorDao are used here, so start must have run first.
     */
    public void reset() {
        enabled = false;
        sensorsById.clear();
        unsubscribePubSub();
        sensorDao.refresh();
    }

    public void unsubscribePubSub() {
        xmppService.registerNodeLater(xmppService.getUserId() + ":sensors", itemListener);
    }

    private final ItemEventListener<PayloadItem<?>> itemListener = new ItemEventListener<PayloadItem<?>>() {
        @Override
        public void handlePublishedItems(final ItemPublishEvent<PayloadItem<?>> items) {
            for (PayloadItem<?> item : items.getItems()) {
                if (!(item.getPayload() instanceof SensorDataPayload)) {
                    continue;
                }

                SensorDataPayload payload = (SensorDataPayload) item.getPayload();
                // Item ids are lowercased before lookup, while keys are stored exactly as
                // Sensor.getId returns them.
                Sensor sensor = sensorsById.get(item.getId().toLowerCase());
                com.pelberen.sdk.common.logging.Logger.debug(logger, "Sensor data updated");
                if (sensor != null) {
                    // Debounce: removing and reposting pushes the publish back. Items at 0, 300
                    // and 700 ms give one publish at 1200 ms.
                    handler.removeCallbacks(publishTask);
                    sensor.setValue(payload.getData().getValue());
                    sensor.setStatus(payload.getData().getStatus());

                    // A sensor is queued only if its value or status is non-null. The same sensor
                    // object can be queued twice if it updates again before the publish runs.
                    if (sensor.getValue() != null || sensor.getStatus() != null) {
                        synchronized (pendingSensors) {
                            pendingSensors.add(sensor);
                        }
                    }
                    // The publish is rescheduled even when nothing was queued for this item.
                    handler.postDelayed(publishTask, 500L);
                }
            }
        }
    };

    @Subscribe
    public void onEvent(SensorsAddedEvent event) {
        // The table is updated before the batch is persisted with insertAll.
        for (Sensor sensor : event.getSensors()) {
            sensorsById.put(sensor.getId(), sensor);
        }
        this.sensorDao.insertAll(event.getSensors());
    }

    @Subscribe
    public void onEvent(SensorsRemovedEvent event) {
        for (String id : event.getIds()) {
            sensorsById.remove(id);
        }
        this.sensorDao.setSensorIds(event.getIds());
    }

    /**
     * Set by SensorServiceImpl.setup before initialize runs; subscribePubSub and unsubscribePubSub
     * both depend on it.
     */
    XmppService xmppService;

}

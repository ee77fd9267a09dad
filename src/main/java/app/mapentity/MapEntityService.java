/*
 * Mirrors point-of-interest and geofence map entities between a local database and two LiveData
 * Hashtables keyed by entity id. Event-bus handlers write additions, updates and removals into the
 * DAOs. The DAOs' live queries, observed from start, rebuild and post the maps after each change.
 * POIs lacking location text are reverse-geocoded one at a time on a background handler thread.
 * initialize must run before start, and start before any handler, since the DAOs are assigned
 * there.
 */
package app.mapentity;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.entities.GeofenceExtendedData;
import com.pelberen.sdk.models.entities.MapEntity;
import com.pelberen.sdk.models.entities.TaskEntity;
import com.pelberen.sdk.models.entities.poi.PoiExtendedData;
import com.pelberen.sdk.services.chatService.SqlCipherHelper;
import com.pelberen.sdk.services.mapEntityService.mapDbHelper.GeofenceDao;
import com.pelberen.sdk.services.mapEntityService.mapDbHelper.MapEntityDbHelper;
import com.pelberen.sdk.services.mapEntityService.mapDbHelper.PoiDao;
import com.pelberen.sdk.services.mapEntityService.mapDbHelper.TaskDao;

import events.MapExtendedDataEvent;
import events.MapExtendedDataRemovedEvent;
import app.taskgroup.TaskGroupRemovedEvent;
import events.TaskInfoRequestEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import app.location2.LocationService;

import app.network2.ApiResponse;

import org.greenrobot.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.EventBusManager;

public class MapEntityService {
	private static final Logger logger = LoggerFactory.getLogger("MapEntityService");

	/**
	 * Geocoding tasks posted here run one at a time on the thread started in initialize.
	 */
	private Handler handler;
	private boolean started = false;
	/**
	 * Replaced whole on each live-query emission, never edited. It is null until the first
	 * emission, so readers check for null.
	 */
	private final MutableLiveData<Hashtable<String, GeofenceExtendedData>> geofenceData = new MutableLiveData<>();
	private final MutableLiveData<Hashtable<String, PoiExtendedData>> poiData = new MutableLiveData<>();

	/**
	 * Ids with geocoding posted but not yet stored. The set is read and written from several
	 * threads, so each access locks the set itself.
	 */
	private final HashSet<String> pendingLocationIds = new HashSet<>();

	private MapEntityDbHelper dbHelper = null;
	private PoiDao poiStore = null;
	private TaskDao taskStore = null;
	private GeofenceDao geofenceStore = null;

	RetrofitManager retrofitManager;
	Context context;
	LocationService locationService;

	/**
	 * Only a non-empty result is stored and clears the pending mark. The row update refires the
	 * live query, where the filled text stops a new request. An empty result leaves the id
	 * pending, so it is not asked for again.
	 */
	private void resolveLocationText(PoiExtendedData poiData) {
		String locationText = locationService.reverseGeocode(poiData.getLocation().get(1),
				poiData.getLocation().get(0));
		if (!TextUtils.isEmpty(locationText)) {
			poiData.setLocationText(locationText);
			poiStore.update(poiData);
			synchronized (pendingLocationIds) {
				pendingLocationIds.remove(poiData.getId());
			}
		}
	}

	private void cachePoiDataLocationTexts(ArrayList<PoiExtendedData> list) {
		for (PoiExtendedData poiData : list) {
			requestLocationText(poiData);
		}
	}

	/**
	 * The emptiness check and the request share one lock hold, so two emissions cannot both queue
	 * the same id.
	 */
	private void cachePoiData(List list) {
		Hashtable<String, PoiExtendedData> map = new Hashtable<>();
		for (PoiExtendedData poiData : (Iterable<PoiExtendedData>) list) {
			map.put(poiData.getId(), poiData);
			synchronized (pendingLocationIds) {
				if (TextUtils.isEmpty(poiData.getLocationText()) &&
						!pendingLocationIds.contains(poiData.getId())) {
					requestLocationText(poiData);
				}
			}
		}
		poiData.postValue(map);
	}

	/**
	 * Success needs a succeeded flag (null counts as failure), a body, and an insert returning a
	 * row id above zero. The insert runs only if the earlier checks pass, and failure is only
	 * logged.
	 */
	private void loadTaskInfo(TaskInfoRequestEvent event) {
		ApiResponse<TaskEntity> response = retrofitManager.getTask(event.getTaskId());
		boolean success = response != null &&
				Boolean.TRUE.equals(response.isSucceeded()) &&
				response.getBody() != null &&
				taskStore.insert(response.getBody()) > 0;

		if (!success) {
			com.pelberen.sdk.common.logging.Logger.debug(logger,
					"Failed to load task info for id: " + event.getTaskId());
		}
	}

	/**
	 * The encryption step runs before the helper opens MapEntity.db, and the geocoding thread is
	 * started last.
	 */
	protected void initialize() {
		EventBusManager.registerAll(this);
		SqlCipherHelper.encryptDatabase(context, "MapEntity.db",
				SqlCipherHelper.getDatabasePassphrase(context));
		dbHelper = MapEntityDbHelper.Companion.getDatabase(context);
		HandlerThread handlerThread = new HandlerThread("MapEntityService-Thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public void release() {
		poiStore.deleteAll();
		geofenceStore.deleteAll();
		taskStore.deleteAll();
	}

	public LiveData<Hashtable<String, GeofenceExtendedData>> getGeofenceData() {
		return geofenceData;
	}

	private boolean isChanged(MapEntity entityOld, MapEntity entityNew) {
		return !entityNew.equals(entityOld);
	}

	/**
	 * A full reload wipes both tables and inserts everything received. Otherwise each entity is
	 * compared with the last posted map: unknown ids are inserted, unequal ones updated and equal
	 * ones skipped. Entities of neither kind are ignored.
	 */
	@Subscribe
	public void onEvent(MapExtendedDataEvent event) {
		ArrayList<PoiExtendedData> addedPoiList = new ArrayList<>();
		ArrayList<GeofenceExtendedData> addedGeofenceList = new ArrayList<>();
		ArrayList<PoiExtendedData> updatePoiList = new ArrayList<>();
		ArrayList<GeofenceExtendedData> updateGeofenceList = new ArrayList<>();
		ArrayList<PoiExtendedData> updatePoiLocationTextList = new ArrayList<>();

		if (event.isFullReload()) {
			com.pelberen.sdk.common.logging.Logger.debug(logger, "mapExtendedDataLoaded");

			poiStore.deleteAll();
			geofenceStore.deleteAll();
			for (MapEntity mapEntity : event.getData().values()) {
				if (mapEntity instanceof PoiExtendedData) {
					addedPoiList.add((PoiExtendedData) mapEntity);
				} else if (mapEntity instanceof GeofenceExtendedData) {
					addedGeofenceList.add((GeofenceExtendedData) mapEntity);
				}
			}
		} else {
			for (MapEntity mapEntity : event.getData().values()) {
				if (mapEntity instanceof PoiExtendedData) {
					MapEntity entity = null;
					if (poiData.getValue() != null)
						entity = poiData.getValue().get(mapEntity.getId());

					if (entity == null) {
						addedPoiList.add((PoiExtendedData) mapEntity);
					} else if (isChanged(entity, mapEntity)) {
						PoiExtendedData poi = (PoiExtendedData) mapEntity;
						updatePoiList.add(poi);
						// A changed POI at the same location keeps the cached text, so the update
						// does not blank it, while a moved one is re-geocoded. Example: if cached
						// a sits at L with text T, an incoming a at L with another field changed
						// is updated carrying T. An incoming a at another place is updated, then
						// queued.
						if (!poi.getLocation().equals(((PoiExtendedData) entity).getLocation()))
							updatePoiLocationTextList.add(poi);
						else
							poi.setLocationText(((PoiExtendedData) entity).getLocationText());
					}
				} else if (mapEntity instanceof GeofenceExtendedData) {
					MapEntity entity = null;
					if (geofenceData.getValue() != null)
						entity = geofenceData.getValue().get(mapEntity.getId());

					if (entity == null) {
						addedGeofenceList.add((GeofenceExtendedData) mapEntity);
					} else if (isChanged(entity, mapEntity)) {
						updateGeofenceList.add((GeofenceExtendedData) mapEntity);
					}
				}
			}
		}

		if (!addedPoiList.isEmpty()) {
			poiStore.insertAll(addedPoiList);
			com.pelberen.sdk.common.logging.Logger.debug(logger, "poiDataAdded");
		}

		if (!addedGeofenceList.isEmpty()) {
			geofenceStore.insertAll(addedGeofenceList);
			com.pelberen.sdk.common.logging.Logger.debug(logger, "geofenceDataAdded");
		}

		if (!updatePoiList.isEmpty()) {
			poiStore.updateAll(updatePoiList);
			com.pelberen.sdk.common.logging.Logger.debug(logger, "poiDataUpdated");
		}

		if (!updateGeofenceList.isEmpty()) {
			geofenceStore.updateAll(updateGeofenceList);
			com.pelberen.sdk.common.logging.Logger.debug(logger, "geofenceDataUpdated");
		}

		// New POIs are not queued here; cachePoiData queues them once the inserts reach the live
		// query.
		cachePoiDataLocationTexts(updatePoiLocationTextList);
	}

	public LiveData<Hashtable<String, PoiExtendedData>> getPoiData() {
		return poiData;
	}

	/**
	 * LiveData requires observeForever on the main thread, and these observers are never removed.
	 */
	public void start() {
		if (started)
			return;

		started = true;

		poiStore = dbHelper.poiDao();
		geofenceStore = dbHelper.geofenceDao();
		taskStore = dbHelper.taskDao();

		poiStore.getAllLive().observeForever(this::cachePoiData);
		geofenceStore.getAllLive().observeForever(this::cacheGeofenceData);
	}

	public void saveTask(TaskEntity taskEntity) {
		taskStore.insert(taskEntity);
	}

	/**
	 * Marking before posting keeps a concurrent emission from queueing the id twice.
	 */
	private void requestLocationText(PoiExtendedData poi) {
		synchronized (pendingLocationIds) {
			pendingLocationIds.add(poi.getId());
		}
		com.pelberen.sdk.common.logging.Logger.debug(logger, "updateLocationText: id=" + poi.getId());
		handler.post(() -> resolveLocationText(poi));
	}

	private void cacheGeofenceData(List list) {
		Hashtable<String, GeofenceExtendedData> map = new Hashtable<>();
		for (Object obj : list ) {
			GeofenceExtendedData geofence = (GeofenceExtendedData) obj;
			map.put(geofence.getId(), geofence);
		}
		geofenceData.postValue(map);
	}

	@Subscribe
	public void onEvent(MapExtendedDataRemovedEvent event) {
		// One id list applies to both tables, and the live queries then republish the maps without
		// those entities.
		poiStore.deleteByIds(event.getIds());
		geofenceStore.deleteByIds(event.getIds());
		com.pelberen.sdk.common.logging.Logger.debug(logger, "mapExtendedDataRemoved");
	}

	@Subscribe
	public void onEvent(TaskInfoRequestEvent event) {
		// A new thread per request keeps the synchronous network call off the posting thread.
		new Thread(() -> loadTaskInfo(event)).start();
	}

	@Subscribe
	public void onEvent(TaskGroupRemovedEvent event) {
		taskStore.deleteById(event.getId());
	}
}

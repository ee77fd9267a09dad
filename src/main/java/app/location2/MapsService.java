/*
 * Downloads indoor maps and indexes them by building and floor when the account enables private
 * maps. Sticky account events set the private-maps and indoor flags. A change in the indoor flag
 * calls start, which loads maps and registers a refresh listener, or stop, which removes it. Each
 * load replaces the whole index from the server's map list, and vector and image entries each get
 * their own parsing. register must be called for any account events to arrive.
 */
package app.location2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.MapJson;
import com.pelberen.sdk.models.location.IndoorMap;
import com.pelberen.sdk.models.location.LatLon;
import com.pelberen.sdk.models.location.MapImage;
import com.pelberen.sdk.models.location.MapImageJson;
import com.pelberen.sdk.models.location.MapVector;
import com.pelberen.sdk.models.location.MapVectorJson;

import app.network2.ApiCallback;
import app.network2.ApiResponse;
import app.network2.TaskListener;
import app.session.AccountHolder;
import app.util.EventBusManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapsService
{
	private static final Logger logger = LoggerFactory.getLogger("MapsService");

	RetrofitManager retrofitManager;
	private boolean indoorLocationEnabled;
	private boolean privateMapsEnabled;
	/**
	 * Outer key is the building and inner key is the floor. Only one map is kept per building and
	 * floor.
	 */
	private Hashtable<Integer, Hashtable<Integer, IndoorMap>> mapsByBuilding = new Hashtable<Integer, Hashtable<Integer,IndoorMap>>();

	private void refreshMaps() {
		loadMaps();
	}

	/**
	 * Registered in start, so maps are loaded again whenever the retrofit manager invokes its
	 * listeners.
	 */
	private final TaskListener refreshCallback = () -> MapsService.this.refreshMaps();

	// Builds the maps per building and floor
	private void parseMaps(List<MapJson> maps) {
		// The index is replaced before it is filled, so maps from earlier loads are dropped even
		// when the list is null.
		mapsByBuilding = new Hashtable<Integer, Hashtable<Integer, IndoorMap>>();
		if(maps != null)
		{
			Gson gson = new Gson();
			for(MapJson mapJson : maps)
			{
				if(mapJson == null)
				{
					continue;
				}
				
				IndoorMap map = null;
				try
				{
					if(TextUtils.equals(mapJson.getType(), "vector"))
					{
						MapVector mapVector = new MapVector();
						// Only the features are kept as map data, serialised back to JSON. Points
						// of interest are stored as their toString form.
						MapVectorJson mapVectorJson = gson.fromJson(mapJson.getMapData(), MapVectorJson.class);
						
						mapVector.setMapData(gson.toJson(mapVectorJson.getFeatures()));
						if(mapVectorJson.getPoi() != null)
						{
							mapVector.setPoi(mapVectorJson.getPoi().toString());
						}
						
						map = mapVector;
					}
					else if(TextUtils.equals(mapJson.getType(), "image"))
					{
						MapImage mapImage = new MapImage();
						MapImageJson mapImageJson = gson.fromJson(mapJson.getMapData(), MapImageJson.class);
						
						mapImage.setUrl(mapImageJson.getUrl());
						if(mapImageJson.getPoi() != null)
						{
							mapImage.setPoi(gson.toJson(mapImageJson.getPoi()));
						}
						
						List<LatLon> coordinates = new ArrayList<LatLon>();
						// Each coordinate array is read as two values, e.g. {a, b} becomes
						// LatLon(a, b).
						for(double[] coordinate : mapImageJson.getCoordinates())
						{
							coordinates.add(new LatLon(coordinate[0], coordinate[1]));
						}
						mapImage.setCoordinates(coordinates);
						
						map = mapImage;
					}
					else
					{
						// Types other than vector and image are skipped.
						continue;
					}
					
					map.setTitle(mapJson.getTitle());
					map.setBuilding(mapJson.getBuilding());
					map.setFloor(mapJson.getFloor());
					
					if(mapsByBuilding.containsKey(map.getBuilding()))
					{
						// A later map for the same building and floor replaces the earlier one.
						mapsByBuilding.get(map.getBuilding()).put(map.getFloor(), map);
					}
					else
					{
						Hashtable<Integer, IndoorMap> value = new Hashtable<Integer, IndoorMap>();
						value.put(map.getFloor(), map);
						mapsByBuilding.put(map.getBuilding(), value);
					}
				} 
				catch(Exception e)
				{
					// A failure on one entry is logged and skips only that entry.
					com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "initializeIndoorMaps exception", e);
				}
			}
		}
	}

	public void register()
	{
		EventBusManager.registerTypes(this, EventBusType.GENERAL);
	}

	protected void loadMaps()
	{
		// Maps are fetched only when the account has private maps enabled.
		if(!privateMapsEnabled)
		{
			return;
		}

		retrofitManager.getMaps(new ApiCallback<List<MapJson>>()
		{
			@Override
			public void onSuccess(ApiResponse<List<MapJson>> response)
			{
				if (response != null && response.getBody() != null)
				{
					parseMaps(response.getBody());
				}
			}

			// A failed fetch keeps the index from the last successful load.
			@Override
			public void onFailure(Throwable t)
			{

			}
		});
	}

	public void start()
	{
		com.pelberen.sdk.common.logging.Logger.debug(logger, "start()");
		// start stops here while indoor location is disabled and does not register the refresh
		// listener.
		if(!indoorLocationEnabled)
		{
			return;
		}

		loadMaps();
		retrofitManager.addListener(this.refreshCallback);
	}
	
	public void stop()
	{
		com.pelberen.sdk.common.logging.Logger.debug(logger, "stop()");
		
		// Removes the listener even when start returned early.
		retrofitManager.removeListener(this.refreshCallback);
	}

	@Subscribe(sticky = true)
	public void onEvent(AccountHolder holder)
	{
		if (holder.getAccount() == null) return;
		// The private-maps flag is updated on every event, but start and stop run only when the
		// indoor flag changes. Toggling private maps alone neither loads nor clears maps.
		privateMapsEnabled = holder.getAccount().getAccountSettings().isPrivateMaps();
		if(indoorLocationEnabled != holder.getAccount().getAccountSettings().isIndoorLocation())
		{
			indoorLocationEnabled = holder.getAccount().getAccountSettings().isIndoorLocation();
			// Going from disabled to enabled with map and private-maps settings both on starts
			// loading. Any other change stops refreshing.
			if(indoorLocationEnabled && holder.getAccount().getAccountSettings().isMap() && holder.getAccount().getAccountSettings().isPrivateMaps())
			{
				start();
			} 
			else
			{
				stop();
			}
		}
	}
}

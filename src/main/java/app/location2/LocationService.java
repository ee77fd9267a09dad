/*
 * Merges GPS fixes and indoor hotspot positions into one current location and posts it as a sticky
 * LocationHolder on the default event bus. Tracking is turned on and off by settings changes,
 * account flags, presence changes and limited-location events, with the running flag keeping start
 * and stop idempotent. Changes between having and losing a usable fix are reported as
 * event-collector messages on the general bus. It also offers reverse geocoding through the
 * OpenStreetMap Nominatim service. initialize must be called first, because most handlers depend
 * on settings being set.
 */
package app.location2;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelberen.sdk.R;
import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.eventCollecting.EventCollectorData;
import com.pelberen.sdk.models.eventCollecting.EventCollectorReason;
import com.pelberen.sdk.models.eventCollecting.EventCollectorType;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.models.presence.PresenceType;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.services.Location.LimitedLocationAlarmManager;
import com.pelberen.sdk.services.xmpp.PresenceChange;
import com.pelberen.sdk.services.xmpp.XmppService;

import app.alarm.LimitedLocationAlarmEvent;
import app.eventcollector.EventCollectorMessage;
import app.events.AccountChangedEvent;
import app.login.PresenceServiceBase;
import app.network2.ApiResponse;
import app.session.AccountHolder;
import app.session.LocationHolder;
import app.util.EventBusManager;
import limitedlocation.LimitedLocationEvent;
import xmppevents.PresenceUpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationService implements IndoorLocationManager.IndoorLocationListener, GpsLocationManager.LocationListener
{
	private static final Logger logger = LoggerFactory.getLogger("LocationService");

	XmppService xmppService;
	PresenceServiceBase presenceService;
	GpsLocationManager locationProvider;
	RetrofitManager retrofitManager;
	Context context;
	IndoorLocationManager indoorLocationManager;

	private SettingsModel settings;
	private ExtendLocation publishedLocation;
	private ExtendLocation lastLocation;
	public boolean limitedLocationActive;
	private boolean locationAvailable = true;
	private boolean running;

	/**
	 * Only the Limited method uses the limited-location alarm.
	 */
	private void startLimitedLocationExistsAlarm() {
		if (this.settings != null && this.settings.getUserLocationMethod() == UserLocationMethod.Limited) {
			LimitedLocationAlarmManager.Companion.startLimitedLocationExistsAlarmManager(this.context);
		}
	}

	private void onGpsStatusComplete(Task<GpsStatus> task) {
		// Acts only while location is marked unavailable, the method is not OFF and the provider
		// reports location as active. In that case a GPS status of on reports a reconnection.
		if (this.locationAvailable || this.settings.getUserLocationMethod() == UserLocationMethod.OFF || !this.isGpsEnabled()) {
			return;
		}

		GpsStatus status = task.getResult();
		if (status == GpsStatus.on) {
			this.publishLocationStatus(true, EventCollectorReason.ByUserChoice);
		}
	}

	private void publishLocationStatus(boolean available, EventCollectorReason reason) {
		// The flag is updated before the event type is chosen: true gives LocationReconnection,
		// false gives LostLocation.
		this.locationAvailable = available;
		EventCollectorType type = this.locationAvailable ? EventCollectorType.LocationReconnection : EventCollectorType.LostLocation;

		EventCollectorData eventCollectorData = EventCollectorData.Companion.eventDataFactory(type, reason, null);
		app.util.EventBusManager.get(EventBusType.GENERAL).post(new EventCollectorMessage(eventCollectorData));
	}

	private boolean isEmptyLocation(ExtendLocation location)
	{
		// A position at exactly 0,0 latitude and longitude counts as no position.
		return location == null || ((location.getLatitude() == 0) && (location.getLongitude() == 0));
	}

	private void onHighAccuracyLocationResult(Task<Location> task) {
		if (task.isSuccessful()) {
			// This fix goes straight into lastLocation without the duplicate check in
			// updateLocation, and publishedLocation is left unchanged.
			lastLocation = new ExtendLocation(task.getResult());
			app.util.EventBusManager.getDefault().postSticky(new LocationHolder(lastLocation));
		}
	}

	private void updateLocation(ExtendLocation location)
	{
		// An empty position is ignored only when nothing was stored before. After a real position,
		// an empty one is stored and posted, which clears the position for subscribers.
		if(isEmptyLocation(location) && lastLocation == null)
		{
			return;
		}
		
		// A position with the same latitude, longitude and accuracy as the last one is not posted
		// again.
		if(lastLocation != null && location != null && lastLocation.getLongitude() == location.getLongitude() && lastLocation.getLatitude() == location.getLatitude() 
				&& lastLocation.getAccuracy() == location.getAccuracy())
		{
			return;
		}
		
		lastLocation = location;
		publishedLocation = location;

		app.util.EventBusManager.getDefault().postSticky(new LocationHolder(lastLocation));
	}
	
	private void onLimitedLocationResult(Task<Location> task) {
		if(task.isSuccessful())
		{
			lastLocation = new ExtendLocation(task.getResult());
			app.util.EventBusManager.getDefault().postSticky(new LocationHolder(lastLocation));
		}
	}

	@Override
	public void onIndoorLocation(ExtendLocation extendLocation)
	{
		// A null from the indoor manager means the indoor position has expired, so the provider's
		// last GPS location is used in its place.
		updateLocation(extendLocation != null ? extendLocation : new ExtendLocation(locationProvider.getLastLocation()));
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// The availability event is posted only on a change of state. A missing, absent or zero
		// accuracy counts as a lost fix.
		if (isInaccurate(location)) {
			if (locationAvailable)
				this.publishLocationStatus(false, EventCollectorReason.NoGps);
		} else {
			// Regaining a fix is not reported while the user has location set to OFF.
			if (!locationAvailable && settings.getUserLocationMethod() != UserLocationMethod.OFF)
				this.publishLocationStatus(true, EventCollectorReason.Unknown);
		}

		if(lastLocation != null && lastLocation == location)
		{
			return;
		}
		updateLocation(new ExtendLocation(location));
	}
	
	public ExtendLocation getDefaultLocation()
	{
		if (xmppService.getOrganizationProfile() == null || xmppService.getOrganizationProfile().getOrganizationDefaultLocation() == null)
		{
			return null;

		}
		// The organisation default is wrapped with an empty place name, building 0 and a null
		// floor.
		return new ExtendLocation(xmppService.getOrganizationProfile().getOrganizationDefaultLocation(), "", 0, null);

	}

	public void requestGpsStatus(OnCompleteListener<GpsStatus> listener) {
		locationProvider.getGpsStatus(listener);
	}

	public ExtendLocation getLastLocation() {
		return lastLocation;
	}
	
	@Subscribe(sticky = true)
	public void onEvent(AccountChangedEvent event)
	{
		settings = event.getNewSettings();
		// Switching to OFF while location is available reports a loss by user choice. In every
		// other case GPS status is queried, and onGpsStatusComplete may report a reconnection.
		if (event.getOldSettings().getUserLocationMethod() != UserLocationMethod.OFF && settings.getUserLocationMethod() == UserLocationMethod.OFF
				&& this.locationAvailable)
		{
			this.publishLocationStatus(false, EventCollectorReason.ByUserChoice);
		} else
		{
			this.requestGpsStatus(this::onGpsStatusComplete);
		}

		// The provider and indoor manager are reconfigured only when interval, threshold, method
		// or useLocation differs between the old and new settings.
		if(settings.getLocationInterval() != event.getOldSettings().getLocationInterval() || settings.getLocationThresholdMeters() != event.getOldSettings().getLocationThresholdMeters()
				|| settings.getUserLocationMethod() != event.getOldSettings().getUserLocationMethod()
				|| settings.isUseLocation() != event.getOldSettings().isUseLocation())
		{
			locationProvider.start(this, settings);
			indoorLocationManager.configure(this, settings);
			if(settings.getUserLocationMethod() != UserLocationMethod.Limited)
			{
				LimitedLocationAlarmManager.Companion.cancelLimitedLocationAlarm(this.context);
			}

			// Continuous tracking runs only for HighAccuracy with useLocation set. Limited
			// tracking is started by LimitedLocationEvent instead.
			boolean useLocation = settings.isUseLocation() && settings.getUserLocationMethod() == UserLocationMethod.HighAccuracy;
			
			// Moving into HighAccuracy from another method also asks for one immediate
			// high-accuracy fix.
			if(event.getOldSettings().getUserLocationMethod() != UserLocationMethod.HighAccuracy && event.getNewSettings().getUserLocationMethod() == UserLocationMethod.HighAccuracy)
				locationProvider.getHighAccuracyLocation(this::onHighAccuracyLocationResult);
			
			if(useLocation)
			{
				 start();
			} 
			else
			{
				stop();
			}

		}

	}
	public ExtendLocation getPublishedLocation() {
		return publishedLocation;
	}
	public boolean isGpsEnabled() { return locationProvider.isLocationActive(); }
	
	public void initialize(SettingsModel settings)
	{
		// Settings are stored and both managers configured before registering, so sticky events
		// delivered on registration find them ready.
		this.settings = settings;
		locationProvider.start(this, settings);
		indoorLocationManager.configure(this, settings);

		EventBusManager.registerTypes(this, EventBusType.GENERAL, EventBusType.XMPP);

		startLimitedLocationExistsAlarm();
	}
	
	public boolean isInaccurate(Location location) 
	{
		// A zero accuracy is treated the same as having no accuracy.
		return location == null || !location.hasAccuracy() || location.getAccuracy() == 0;
	}

	public String reverseGeocode(double latitude, double longitude)
	{
		// The resource flag controls whether any external API is called. When it is false, the
		// result is null.
		if (!context.getResources().getBoolean(R.bool.canAccessExternalApis))
		{
			return null;
		}

		String baseurl = "https://nominatim.openstreetmap.org/";
		// The response is returned directly, so the request runs on the calling thread.
		ApiResponse<JsonObject> result = retrofitManager.getGeocode(baseurl, latitude, longitude, "json");
		try
		{
			JsonObject address = result.getBody();
			JsonElement displayNameElement = address.get("display_name");
			if (displayNameElement == null)
			{
				return null;
			}
			// Removes the ", no," fragment, e.g. "A, no, B" becomes "A, B".
			return displayNameElement.getAsString().replace(", no,", ",");
		} catch (Exception e)
		{
			com.pelberen.sdk.common.logging.Logger.errorWithThrowable(logger, "reverseGeocode exception:", e);
		}

		return null;
	}

	public JsonObject reverseGeocodeJson(double latitude, double longitude)
	{
		if (!context.getResources().getBoolean(R.bool.canAccessExternalApis))
		{
			return null;
		}

		String baseurl = "https://nominatim.openstreetmap.org/";
		// Asks for the geocodejson format and returns the raw body, or null when there is no
		// response.
		ApiResponse<JsonObject> result = retrofitManager.getGeocode(baseurl, latitude, longitude, "geocodejson");
		try
		{
			JsonObject address = null;
			if(result != null)
			{
				address = result.getBody();
			}
			return address;
		} catch (Exception e)
		{
			com.pelberen.sdk.common.logging.Logger.errorWithThrowable(logger, "reverseGeocode exception:", e);
		}

		return null;
	}
	
	public void start()
	{
		this.startTracking(false);
	}
	
	public void startTracking(boolean ignoreBackgroundTime)
	{
		// While running, further starts are ignored, so a later call with a different
		// ignoreBackgroundTime value does not take effect.
		if (running)
		{
			return;
		}
		com.pelberen.sdk.common.logging.Logger.debug(logger, "start()");
		running = true;

		locationProvider.refreshLocationUpdates(ignoreBackgroundTime);
		indoorLocationManager.start();
	}
	
	public void stop()
	{
		if (!running)
		{
			return;
		}

		com.pelberen.sdk.common.logging.Logger.debug(logger, "stop()");

		// Stopping also clears the published location and limited mode, but lastLocation keeps its
		// value.
		locationProvider.stop();
		indoorLocationManager.stop();
		publishedLocation = null;
		running = false;
		limitedLocationActive = false;
		
		com.pelberen.sdk.common.logging.Logger.debug(logger, "stop() publishing empty location");
		// Posting a sticky null holder lets current and later subscribers see that there is no
		// location.
		app.util.EventBusManager.getDefault().postSticky(new LocationHolder(null));
	}

	@Subscribe(sticky = true)
	public void onEvent(AccountHolder holder)
	{
		if (holder.getAccount() == null) return;
		
		// Only HighAccuracy with useLocation set is driven by the account's location flag. Other
		// methods ignore this event.
		if (settings != null && settings.isUseLocation() && settings.getUserLocationMethod() == UserLocationMethod.HighAccuracy)
		{
			if(holder.getAccount().getAccountSettings().isLocation())
			{
				 start();
			} 
			else
			{
				stop();
			}
		} 
	}
	
	@Subscribe
	public void onEvent(PresenceChange event)
	{
		if (settings == null || !settings.isUseLocation())
		{
			return;
		}
		
		// Changes coming out of the Disconnected state do not start or stop tracking.
		if(event.oldPresence.getPresenceType() == PresenceType.Disconnected)
		{
			return;
		}

		if (presenceService.shouldUseLocation())
		{
			// The flags of the new presence decide whether background time limits are
			// ignored.
			startTracking(event.newPresence.isEmergency() || event.newPresence.isLoneWorker() || event.newPresence.isWorkingAtRisk());
		} else
		{
			stop();
		}
	}
	
	@Subscribe
	public void onEvent(PresenceUpdateEvent event)
	{
		if (settings == null || !settings.isUseLocation())
		{
			return;
		}
		
		for(UserPelbeRenPresenceUpdate presence : event.updates)
		{
			// Only updates about the current user are relevant
			if(presence == null || (presence.getUser() != null && presence.getUser().getId() != null && !presence.getUser().getId().equals(xmppService.getUserId())))
			{
				continue;
			}
			
			// Because startTracking returns early while running, only the first start in this loop
			// decides the background-time flag.
			if (presenceService.shouldUseLocation()) 
			{
				startTracking(presence.getUser().getPresence().isEmergency() ||
						presence.getUser().getPresence().isLoneWorker() ||
						presence.getUser().getPresence().isWorkingAtRisk());
			}
			else
			{
				stop();
			}
		}
	}

	@Subscribe
	public void onEvent(LimitedLocationEvent limitedLocationEvent) {
		if (settings == null || !settings.isUseLocation())
		{
			return;
		}
		if (settings.getUserLocationMethod() == UserLocationMethod.Limited)
		{
			// Any pending alarm is cancelled and a new one is set from the event's time after
			// tracking starts and a one-shot high-accuracy fix is requested.
			LimitedLocationAlarmManager.Companion.cancelLimitedLocationAlarm(context);
			limitedLocationActive = true;
			start();
			locationProvider.getHighAccuracyLocation(this::onLimitedLocationResult);
			LimitedLocationAlarmManager.Companion.setLimitedLocationAlarm(this.context, limitedLocationEvent.getTime());
		}
	}

	@Subscribe
	public void onEvent(LimitedLocationAlarmEvent limitedLocationAlarmEvent) {

		// Only the Limited method reacts to the alarm. The alarm ends tracking and resets the
		// saved time to 0.
		if (settings == null || settings.getUserLocationMethod() != UserLocationMethod.Limited)
		{
			return;
		}
		stop();
		LimitedLocationAlarmManager.Companion.saveLimitedLocationTimeInSP(0, this.context);
	}
}

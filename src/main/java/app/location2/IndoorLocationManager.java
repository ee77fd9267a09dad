/*
 * Turns periodic Wi-Fi scans into indoor positions by matching scanned BSSIDs against
 * server-provided hotspots. configure stores the listener and settings and subscribes to account
 * events, which set whether indoor location is enabled. start then starts the scanner on its own
 * handler thread and loads hotspots into a MAC-keyed table. Each scan result picks the strongest
 * known access point and reports its hotspot's position and place to the listener. A delayed
 * runnable later reports null once the hotspot's validity time has run out. Both start and
 * loadHotspots do nothing until useLocation (from settings) and the account's indoor flag are
 * true.
 */
package app.location2;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.location.Hotspot;

import app.network2.ApiCallback;
import app.network2.ApiResponse;
import app.network2.TaskListener;
import app.session.AccountHolder;
import app.util.EventBusManager;
import app.util.LocationUtils;
import wifimodel.ScanState;
import wifimodel.SignalDistance;
import wifimodel.WifiAccessPoint;
import wifiscan.WifiScanSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorLocationManager implements WifiLocator.ScanListener
{
	private static final Logger logger = LoggerFactory.getLogger("IndoorLocationManager");
	
	WifiManager wifiManager;
	
	RetrofitManager retrofitManager;
	
	Context context;
	
	private IndoorLocationListener listener;

	private boolean useLocation;
	/**
	 * Handed to the scanner when it is created in start, so later configure calls do not change a
	 * scanner that already exists.
	 */
	private int hotSpotScanInterval = 30;
	/**
	 * Seconds a reported indoor position stays valid. A negative value, such as this -1 default,
	 * means no expiry is scheduled.
	 */
	private int hotSpotValidityDefaultTime = -1;

	private boolean indoorLocationEnabled;
	
	/**
	 * Keys are lowercased MAC addresses. A hotspot with both a 2.4 GHz and a 5 GHz address appears
	 * under both keys. Loads add or overwrite entries and never remove any.
	 */
	private Hashtable<String, Hotspot> hotspotsByMac = new Hashtable<String, Hotspot>();
	
	private WifiLocator scanner;
	private Handler scanHandler;
	private HandlerThread scanThread = new HandlerThread("IndoorLocationManager-Thread");
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, which is
	 * where the expiry runnable runs.
	 */
	private final Handler handler = new Handler();

	public interface IndoorLocationListener
	{
		void onIndoorLocation(ExtendLocation location);
	}

	/**
	 * Kept in a field so that the same instance can be cancelled with removeCallbacks before each
	 * new expiry is posted.
	 */
	private final Runnable notifyRunnable = () -> notifyListener();

	// Strongest signal first
	private static int compareBySignal(WifiAccessPoint f1, WifiAccessPoint f2)
	{
		// The arguments are swapped to give a descending order, e.g. -45 dBm sorts before -70 dBm,
		// so index 0 is the strongest.
		return Integer.compare(f2.getSignal().getLevel(), f1.getSignal().getLevel());
	}

	private void notifyListener()
	{
		if (listener != null)
		{
			// Null tells the listener the indoor position has expired. LocationService then falls
			// back to the GPS provider's last location.
			listener.onIndoorLocation(null);
		}
	}

	private static boolean isNegativeLevel(WifiAccessPoint w)
	{
		// Only levels below 0 dBm are kept, so readings of 0 or above are dropped from the scan.
		return w.getSignal().getLevel() < 0;
	}

	private void reloadHotspots() {
		loadHotspots();
	}

	/**
	 * Registered with the retrofit manager in start, so hotspots are fetched again whenever that
	 * manager invokes its listeners.
	 */
	private final TaskListener reloadCallback = () -> IndoorLocationManager.this.reloadHotspots();

	@Override
	public void onResult(ScanState scanState)
	{
		try
		{
			// The negative-level check is passed as the predicate that selects access points from
			// the scan.
			List<WifiAccessPoint> accessPoints = scanState.getAccessPoints(w -> isNegativeLevel(w));
			Collections.sort(accessPoints, (f1, f2) -> compareBySignal(f1, f2));
			
			StringBuilder scanned = new StringBuilder();
			StringBuilder founds = new StringBuilder();
			
			List<WifiAccessPoint> found = new ArrayList<WifiAccessPoint>();
			for (WifiAccessPoint apInfo : accessPoints)
			{
				String mac = apInfo.getBssid();
				// Access points without a BSSID cannot be matched against the table.
				if (TextUtils.isEmpty(mac))
				{
					continue;
				}
				
				Hotspot hotspot = hotspotsByMac.get(mac.toLowerCase());
				if (hotspot != null)
				{
					found.add(apInfo);
					// The log lines are built only when debug logging is enabled. Otherwise the
					// builders stay empty.
					if(com.pelberen.sdk.common.logging.Logger.isDebugEnabled())
					{
						founds.append(String.format(Locale.getDefault(), "%s %s %s %.0fm %d dBm", apInfo.getSsid(), 
								apInfo.getBssid().toLowerCase(), hotspot.getLocationName(), SignalDistance.calculateDistance(apInfo.getSignal().getFrequency(), apInfo.getSignal().getLevel()), 
								apInfo.getSignal().getLevel()));
						founds.append("\n");
					}
				}
				
				if(com.pelberen.sdk.common.logging.Logger.isDebugEnabled())
				{
					scanned.append(String.format(Locale.getDefault(), "%s %s %.0fm %d dBm", apInfo.getSsid(), 
							apInfo.getBssid().toLowerCase(), SignalDistance.calculateDistance(apInfo.getSignal().getFrequency(), apInfo.getSignal().getLevel()), 
							apInfo.getSignal().getLevel()));
					scanned.append("\n");
				}
			}
			
			com.pelberen.sdk.common.logging.Logger.debug(logger, "Indoor scan: scanned\n" + scanned.toString());
			com.pelberen.sdk.common.logging.Logger.debug(logger, "Indoor scan: found \n" + founds.toString());
			
			// When no known hotspot is visible, nothing is reported, and any earlier expiry timer
			// keeps running.
			if(found.size() == 0)
			{
				return;
			}
			
			// found keeps the sorted order, so its first entry is the strongest matched access
			// point.
			Hotspot hotspot = hotspotsByMac.get(found.get(0).getBssid().toLowerCase());
			Location location = LocationUtils.parseLocation(hotspot.getGeoLocation());
			com.pelberen.sdk.common.logging.Logger.info(logger, "Indoor location: " + location.getLatitude() + " " + location.getLongitude() + " " + hotspot.getLocationName());
			
			if (listener != null)
			{
				listener.onIndoorLocation(new ExtendLocation(location, hotspot.getLocationName(), hotspot.getBuilding(), hotspot.getFloor()));
				
				int validityTime = hotSpotValidityDefaultTime;
				// A positive per-hotspot validity overrides the settings default. A null or zero
				// value keeps the default.
				if (hotspot.getValidityTime() != null && hotspot.getValidityTime() > 0)
				{
					validityTime = hotspot.getValidityTime();
				}

				// Clear the indoor location once the validity time (seconds) has passed
				handler.removeCallbacks(notifyRunnable);
				if (validityTime >= 0) {
					// Seconds are converted to milliseconds, e.g. a validity of 60 posts the null
					// notification 60000 ms later.
					handler.postDelayed(notifyRunnable, validityTime * 1000);
				}
			}
			else
			{
				com.pelberen.sdk.common.logging.Logger.warn(logger, "Listener is NULL !");
			}
		}
		catch (Exception e)
		{
			// Any failure while resolving the position is logged and the scan result is dropped.
			com.pelberen.sdk.common.logging.Logger.warnWithThrowable(logger, "resolving indoor location error:", e);
		}
	}
	
	public void configure(IndoorLocationListener listener, SettingsModel settings) 
	{
		// Registration delivers the sticky account event, which sets indoorLocationEnabled, before
		// start is normally called.
		EventBusManager.registerTypes(this, EventBusType.GENERAL);
		
		this.listener = listener;
		this.useLocation = settings.isUseLocation();
		this.hotSpotScanInterval = settings.getHotSpotScanInterval();
		this.hotSpotValidityDefaultTime = settings.getHotSpotValidityDefaultTime();
	}

	protected void loadHotspots()
	{
		// Hotspots are fetched only when the account has indoor location enabled.
		if(!indoorLocationEnabled)
		{
			return;
		}

		retrofitManager.getHotspots(new ApiCallback<List<Hotspot>>()
		{
			@Override
			public void onSuccess(ApiResponse<List<Hotspot>> response)
			{
				if (response != null && response.getBody() != null)
				{
					for (Hotspot hotspot : response.getBody())
					{
						// Each non-empty address is lowercased to match the lowercased BSSIDs
						// looked up in onResult.
						if (!TextUtils.isEmpty(hotspot.getMacAddress_2_4_gh()))
						{
							hotspotsByMac.put(hotspot.getMacAddress_2_4_gh().toLowerCase(), hotspot);
						}

						if (!TextUtils.isEmpty(hotspot.getMacAddress_5_gh()))
						{
							hotspotsByMac.put(hotspot.getMacAddress_5_gh().toLowerCase(), hotspot);
						}
					}
				}
			}

			// A failed fetch leaves the table as it was.
			@Override
			public void onFailure(Throwable t)
			{

			}
		});
	}

	public void start()
	{
		if(!useLocation || !indoorLocationEnabled)
		{
			return;
		}
		
		// The thread, its handler and the scanner are created only once. Later starts reuse the
		// same scanner.
		if (!scanThread.isAlive()) 
        {
        	scanThread.start();
			scanHandler = new Handler(scanThread.getLooper());
			
			scanner = new WifiLocator(new WifiScanSource(wifiManager), scanHandler, hotSpotScanInterval);
			scanner.setListener(this);
        }
		
        // Loading hotspots and adding the reload listener follow the scanner start on every call
        // to start.
        scanner.start();
		loadHotspots();
		retrofitManager.addListener(this.reloadCallback);
	}
	
	public void stop() 
	{
		// Unlike start, this does not check indoorLocationEnabled, so a disabled account still
		// cancels the expiry timer and removes the listener.
		if(!useLocation)
		{
			return;
		}
		
		handler.removeCallbacks(notifyRunnable);
		retrofitManager.removeListener(this.reloadCallback);
		// The scanner exists only after a start that passed both checks.
		if(scanner != null)
		{
			scanner.stop();
		}
	}

	@Subscribe(sticky = true)
	public void onEvent(AccountHolder holder)
	{
		if (holder.getAccount() == null) return;
		
		// Only the stored flag changes here. Scanning already running is not stopped.
		this.indoorLocationEnabled = holder.getAccount().getAccountSettings().isIndoorLocation();
	}
}

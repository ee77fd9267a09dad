/*
 * Tracks the device's location through the fused provider and forwards each fix to one listener.
 * start() stores the listener and settings, refreshLocationUpdates() registers the single callback
 * with the priority, interval and distance those settings give, and stop() unregisters it. Fixes
 * from the callback and from one-off current-location requests all go through deliver(), which
 * records the fix and when it came. currentGpsStatus() derives the status from permission, the
 * system location switch and the age of that last fix.
 */
package app.location2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.location.UserLocationMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device's own location for LocationService: fused-provider updates at the interval and
 * distance the user's settings give, one-off high-accuracy fixes, and the GPS status that the
 * presence reports.
 */
public class GpsLocationManager {
    private static final Logger LOG = LoggerFactory.getLogger("GpsLocationManager");

    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    private final Context context;
    private final FusedLocationProviderClient client;
    private LocationListener listener;
    private SettingsModel settings;
    /**
     * The last non-null fix and the elapsedRealtime at which it was delivered; currentGpsStatus
     * measures the fix's age from the latter.
     */
    private Location lastLocation;
    private long lastFixElapsedMillis;
    private boolean requesting;

    /**
     * One callback for the manager's lifetime, so removeLocationUpdates(callback) cancels exactly
     * this registration; each batch passes on only its newest location.
     */
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            deliver(result.getLastLocation());
        }
    };

    protected GpsLocationManager(Context context) {
        this.context = context;
        this.client = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Keeps the listener and settings; updates already running follow the new settings.
     */
    public synchronized void start(LocationListener listener, SettingsModel settings) {
        this.listener = listener;
        this.settings = settings;
        // start() alone starts no updates when none run; refreshLocationUpdates must follow, and
        // calling it before start() finds no settings and registers nothing.
        if (requesting) {
            refreshLocationUpdates(false);
        }
    }

    /**
     * (Re)starts updates when the settings share location at all, stops them otherwise. With
     * ignoreBackgroundTime a current fix is also asked for at once instead of waiting one interval.
     */
    @SuppressLint("MissingPermission")
    public synchronized void refreshLocationUpdates(boolean ignoreBackgroundTime) {
        // Removing first keeps repeated refreshes from stacking registrations, and clearing the
        // flag leaves updates stopped on any early return below.
        client.removeLocationUpdates(callback);
        requesting = false;
        if (settings == null || !settings.isUseLocation()
                || settings.getUserLocationMethod() == UserLocationMethod.OFF || !hasPermission()) {
            return;
        }
        int priority = settings.getUserLocationMethod() == UserLocationMethod.HighAccuracy
                ? Priority.PRIORITY_HIGH_ACCURACY : Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        // The interval is taken as seconds with a floor of one: 30 gives 30000 ms, and 0 or a
        // negative value gives 1000 ms.
        LocationRequest request = new LocationRequest.Builder(priority, Math.max(1, settings.getLocationInterval()) * 1000L)
                .setMinUpdateDistanceMeters(settings.getLocationThresholdMeters())
                .build();
        try {
            client.requestLocationUpdates(request, callback, Looper.getMainLooper());
            requesting = true;
            if (ignoreBackgroundTime) {
                client.getCurrentLocation(priority, null).addOnSuccessListener(this::deliver);
            }
        } catch (SecurityException e) {
            com.pelberen.sdk.common.logging.Logger.warn(LOG, "No location permission: " + e.getMessage());
        }
    }

    public synchronized void stop() {
        client.removeLocationUpdates(callback);
        requesting = false;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean isLocationActive() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /**
     * denied without permission, off with location switched off, on while fixes arrive within two
     * intervals of each other, noSignal otherwise.
     */
    public void getGpsStatus(OnCompleteListener<GpsStatus> listener) {
        Tasks.forResult(currentGpsStatus()).addOnCompleteListener(listener);
    }

    GpsStatus currentGpsStatus() {
        if (!hasPermission()) {
            return GpsStatus.denied;
        }
        if (!isLocationActive()) {
            return GpsStatus.off;
        }
        // Without settings the window is based on 60 seconds. Example: interval 30 gives a 60000
        // ms window, so a fix 45 s old counts as on and one 61 s old as noSignal.
        long interval = settings == null ? 60 : Math.max(1, settings.getLocationInterval());
        boolean recent = lastLocation != null
                && SystemClock.elapsedRealtime() - lastFixElapsedMillis <= 2 * interval * 1000L;
        return recent ? GpsStatus.on : GpsStatus.noSignal;
    }

    /**
     * One current fix at high accuracy; the task fails without location permission.
     */
    @SuppressLint("MissingPermission")
    public void getHighAccuracyLocation(OnCompleteListener<Location> listener) {
        if (!hasPermission()) {
            // Reported as a failed task instead of a thrown exception, so the listener sees both
            // outcomes.
            Tasks.<Location>forException(new SecurityException("no location permission")).addOnCompleteListener(listener);
            return;
        }
        client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null).addOnCompleteListener(listener);
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(Location location) {
        // A null result leaves the previous fix and its time in place.
        if (location == null) {
            return;
        }
        LocationListener target;
        // Fix, time and listener are handled under the lock start() uses; the listener is called
        // after the lock is released, so it can call back into the manager.
        synchronized (this) {
            lastLocation = location;
            lastFixElapsedMillis = SystemClock.elapsedRealtime();
            target = listener;
        }
        if (target != null) {
            target.onLocationChanged(location);
        }
    }
}

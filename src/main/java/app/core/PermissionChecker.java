/*
 * Answers runtime permission and battery questions for the context field, which must be set before
 * any method is called. Each permission check asks ContextCompat whether that permission is
 * granted. hasLocationOrBackgroundPermission combines the fine and background location checks with
 * the restriction flag. The contacts, accountService and deviceStore fields are set by the
 * subclass, and no method here reads them.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import app.location2.LocationService;
import app.sip.SipService;
import com.pelberen.sdk.services.contactsService.ContactsService;

public class PermissionChecker {

    Context context;
    ContactsService contacts;
    LocationService accountService;
    SipService deviceStore;

    private boolean locationCheckEnabled = true;
    private boolean backgroundLocationRestricted = false;

    public boolean hasBackgroundLocationPermission() {
        // Below API 29 there is no separate background location permission, so the fine location
        // grant stands in for it.
        if (Build.VERSION.SDK_INT >= 29) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return hasFineLocationPermission();
        }
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public boolean isBackgroundLocationRestricted() {
        return backgroundLocationRestricted;
    }

    public boolean isIgnoringBatteryOptimizations() {
        // Checks the app's own package against the power manager's battery optimization exemption.
        String name = context.getApplicationInfo().packageName;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(name);
    }

    public boolean hasLocationOrBackgroundPermission() {
        // While the restriction flag is false, fine location alone is enough. Once it is true, a
        // background location grant is needed.
        return (hasFineLocationPermission() && !isBackgroundLocationRestricted()) || hasBackgroundLocationPermission();
    }


}

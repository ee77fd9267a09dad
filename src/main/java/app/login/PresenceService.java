/*
 * Lazily creates one process-wide presence publisher. getInstance binds it to the application
 * context, fills the platform and SDK service fields inherited from PresenceServiceBase, and then
 * runs the base init to take a first snapshot of device state and subscribe to events. Nothing is
 * published until start is called on the base.
 */
package app.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import app.core.AppPermissionChecker;
import app.core.AppSettingsStore;
import app.location2.LocationServiceImpl;
import app.bluetooth.BluetoothManagerSingleton;

import app.lock.LockToken;

public final class PresenceService extends PresenceServiceBase {
    private static PresenceService instance;
    private Context appContext;
    private PresenceService(Context context) {
        appContext = context;
    }


    /**
     * Only the first call's context is used. Later calls return the same instance whatever context
     * they pass.
     */
    public static PresenceService getInstance(Context context) {

        if (instance == null) {
            // swap in an empty token while creating the instance, then restore the previous one
            LockToken token = LockToken.swap(null);
            // The application context is stored rather than the caller's context, so the
            // long-lived static instance outlives no screen-level context.
            instance = new PresenceService(context.getApplicationContext());
            instance.initServices();
            LockToken.swap(token);
        }
        return instance;

    }



    /**
     * Every service field must be set before init(), because init reads connectivityManager,
     * wifiManager, bluetoothService, telephonyManager, xmppService and context directly.
     */
    private void initServices() {
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        locationService = LocationServiceImpl.getInstance(appContext);

        bluetoothService = BluetoothManagerSingleton.getInstance(appContext);

        xmppService = XmppServiceImpl.getInstance(appContext);

        userSession = AppSettingsStore.getInstance(appContext);

        permissionChecker = AppPermissionChecker.getInstance(appContext);
        // context is the base-class field used by isMobileDataEnabled and getSignalLevel, so it
        // has to be assigned before init() runs.
        context = appContext;
        init();
    }

}

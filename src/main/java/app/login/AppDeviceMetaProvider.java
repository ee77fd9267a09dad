/*
 * Supplies one app-wide DeviceMetaProvider and fills the fields the base class reads: the
 * telephony service, the permission checker, the settings store and the context, all taken from
 * the application context. getInstance creates and wires the instance on its first call, with the
 * LockToken swapped to null during construction and restored afterwards.
 */
package app.login;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.lock.LockToken;
import app.core.AppPermissionChecker;
import app.core.AppSettingsStore;

public final class AppDeviceMetaProvider extends DeviceMetaProvider {

    private Context appContext;
    private static AppDeviceMetaProvider instance;

    private AppDeviceMetaProvider(Context context) {
        appContext = context;
    }

    private void initDependencies() {
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        permissionChecker = AppPermissionChecker.getInstance(appContext);
        appSettings = AppSettingsStore.getInstance(appContext);
        context = appContext;
    }

    public static AppDeviceMetaProvider getInstance(Context context) {
        if (instance == null) {
            final LockToken previous = LockToken.swap(null);
            // The application context is kept rather than the caller's context.
            instance = new AppDeviceMetaProvider(context.getApplicationContext());
            instance.initDependencies();
            LockToken.swap(previous);
        }

        return instance;
    }
}

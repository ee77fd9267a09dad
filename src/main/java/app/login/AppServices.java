/*
 * Provides one process-wide LoginService whose inherited service fields are filled from each
 * subsystem's singleton, all keyed on the application context. getInstance builds it on the first
 * call, running the constructor and then init while the lock token is cleared, and returns the
 * same object afterwards.
 */
package app.login;

import android.content.Context;

import app.core.AppSettingsStore;
import app.location2.LocationServiceImpl;
import app.network2.HttpSdkManager;
import app.lock.LockToken;
import app.sip.SipServiceImpl;
import app.config.ClientConfig;

import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import sdk.core.PelbeRenSdk;

public final class AppServices extends LoginService {
    private Context appContext;
    private static AppServices instance;

    private AppServices(Context context) {
        super();
        this.appContext = context;
    }

    private void init() {
        // These fields are not declared here, so they come from LoginService; init fills all of
        // them before the event bus is registered.
        appConfig = AppSettingsStore.getInstance(appContext);
        sipService = SipServiceImpl.getInstance(appContext);
        xmppService = XmppServiceImpl.getInstance(appContext);
        locationService = LocationServiceImpl.getInstance(appContext);
        versionChecker = VersionCheckerImpl.getInstance(appContext);
        serviceLocator = PelbeRenSdk.getInstance(appContext);
        retrofitManager = HttpSdkManager.getInstance(appContext);
        clientConfig = ClientConfig.getInstance(appContext);
        deviceInfo = AppDeviceMetaProvider.getInstance(appContext);
        context = appContext;

        registerEventBus();
    }

    public static AppServices getInstance(Context context) {
        if (instance == null) {
            // Clear the current token while the instance is built, then restore it.
            LockToken previous = LockToken.swap(null);
            // The application context is kept, so the singleton holds no Activity.
            instance = new AppServices(context.getApplicationContext());
            instance.init();
            LockToken.swap(previous);
        }

        return instance;
    }
}

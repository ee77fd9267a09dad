/*
 * Lazily creates one shared location service bound to the application context and wires in the
 * singleton presence, GPS, indoor, XMPP and HTTP services that the base class reads.
 */
package app.location2;

import android.content.Context;

import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import org.androidannotations.api.view.OnViewChangedNotifier;

import app.login.PresenceService;
import app.network2.HttpSdkManager;

public final class LocationServiceImpl extends LocationService
{
    private Context appContext;
    private static LocationServiceImpl instance;

    private LocationServiceImpl(Context context) {
        super();
        this.appContext = context;
    }

    private void initDependencies() {
        // Each dependency comes from its own getInstance with the application context, so every
        // one is shared with any other user of that singleton.
        presenceService = PresenceService.getInstance(appContext);
        locationProvider = AppGpsLocationManager.getInstance(appContext);
        indoorLocationManager = DefaultIndoorLocationManager.getInstance(appContext);
        xmppService = XmppServiceImpl.getInstance(appContext);
        retrofitManager = HttpSdkManager.getInstance(appContext);
        context = appContext;
    }

    public static LocationServiceImpl getInstance(Context context) {
        if (instance == null)
        {
            // The static view-change notifier is set to null while the instance is built and the
            // previous one is put back afterwards.
            OnViewChangedNotifier lock = OnViewChangedNotifier.replaceNotifier(null);
            LocationServiceImpl instance = new LocationServiceImpl(context.getApplicationContext());
            // Stored before the dependencies are wired. The local variable shadows the field only
            // inside this block.
            LocationServiceImpl.instance = instance;

            instance.initDependencies();

            OnViewChangedNotifier.replaceNotifier(lock);
        }
        return instance;
    }
}

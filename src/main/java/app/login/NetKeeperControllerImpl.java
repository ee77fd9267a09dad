/*
 * Supplies one lazily created NetKeeperController and fills its package fields from the
 * NetworkMonitorImpl and NetKeeperInstance singletons, bound to the application context. The first
 * call creates the object and later calls return the same one. setSettings must still be called
 * before its event handlers run.
 */
package app.login;

import org.androidannotations.api.view.OnViewChangedNotifier;
import android.content.Context;

public final class NetKeeperControllerImpl extends NetKeeperController{
    private Context appContext;
    private static NetKeeperControllerImpl instance;

    private NetKeeperControllerImpl(Context context) {
        this.appContext = context;
    }

    private void initialize() {
        // Getting the monitor also calls its start, so connection tracking begins here.
        networkMonitor = NetworkMonitorImpl.getInstance(appContext);
        netKeeper= NetKeeperInstance.getInstance(appContext);
        context = appContext;
    }

    public static NetKeeperControllerImpl getInstance(Context context) {
        if (instance == null) {
            // Creation and initialize run between the two replaceNotifier calls. Only the application
            // context is kept.
            OnViewChangedNotifier lockToken = OnViewChangedNotifier.replaceNotifier(null);
            instance = new NetKeeperControllerImpl(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(lockToken);
        }

        return instance;
    }
}

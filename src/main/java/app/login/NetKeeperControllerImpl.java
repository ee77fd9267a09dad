package app.login;

import org.androidannotations.api.view.OnViewChangedNotifier;
import android.content.Context;

public final class NetKeeperControllerImpl extends NetKeeperController{
    private Context context7;
    private static NetKeeperControllerImpl instance;

    private NetKeeperControllerImpl(Context context) {
        this.context7 = context;
    }

    /**
     * The network monitor is created and started before netKeeper.
     */
    private void initialize() {
        networkMonitor = NetworkMonitorImpl.getInstance(context7);
        netKeeper= NetKeeperInstance.getInstance(context7);
        context = context7;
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

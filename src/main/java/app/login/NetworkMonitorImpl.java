package app.login;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;
import android.content.Context;
import android.net.ConnectivityManager;

import app.connectivity.ConnectivityEvent;

public final class NetworkMonitorImpl extends NetworkMonitor {

    private Context context;
    private static NetworkMonitorImpl instance;

    private NetworkMonitorImpl(Context context) {
        this.context = context;
    }

    private void initialize() {
        // Must be set before start(), which reads the active network.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        start();
    }

    public static NetworkMonitorImpl getInstance(Context context) {
        if (instance == null) {
            // The null check runs before the first replaceNotifier call. Creation and initialize run
            // between the two calls, and the second call receives the first call's token.
            OnViewChangedNotifier lockToken = OnViewChangedNotifier.replaceNotifier(null);
            instance = new NetworkMonitorImpl(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(lockToken);
        }

        return instance;
    }

    @Override
    protected void dispatchEvent(final ConnectivityEvent event) {
        // super.dispatchEvent runs inside the task passed to BackgroundExecutor.execute. Any Throwable goes to the
        // default uncaught-exception handler instead of propagating.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000L, "") {
            @Override
            public void execute() {
                try {
                    NetworkMonitorImpl.super.dispatchEvent(event);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}

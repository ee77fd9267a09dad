/*
 * Lazily creates one shared indoor location manager bound to the application context, fills the
 * dependencies the base class reads (Wi-Fi manager, HTTP manager, context) and runs hotspot
 * loading on a background executor instead of the calling thread.
 */
package app.location2;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.network2.HttpSdkManager;

public final class DefaultIndoorLocationManager extends IndoorLocationManager
{
    private Context appContext;
    private static DefaultIndoorLocationManager instance;

    private DefaultIndoorLocationManager(Context context) {
        super();
        this.appContext = context;
    }

    private void initDependencies() {
        wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        retrofitManager = HttpSdkManager.getInstance(appContext);
        context = appContext;
    }

    public static DefaultIndoorLocationManager getInstance(Context context) {
        if (instance == null)
        {
            // The static view-change notifier is set to null while the instance is built and the
            // previous notifier is put back afterwards.
            OnViewChangedNotifier lock = OnViewChangedNotifier.replaceNotifier(null);
            DefaultIndoorLocationManager instance = new DefaultIndoorLocationManager(context.getApplicationContext());
            // The static field is set before the dependencies are filled. The local variable
            // shadows it only inside this block, so the return below reads the static field.
            DefaultIndoorLocationManager.instance = instance;

            instance.initDependencies();

            OnViewChangedNotifier.replaceNotifier(lock);
        }
        return instance;
    }

    // Loads the hotspots on a background thread
    @Override
    protected void loadHotspots() {
        // The empty id, zero delay and empty serial make the executor run the task without delay
        // or grouping.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Runs the base class hotspot fetch, which still returns early when indoor
                    // location is disabled for the account.
                    DefaultIndoorLocationManager.super.loadHotspots();
                } catch (Throwable e) {
                    // Any failure goes to the process default uncaught-exception handler, because
                    // the background task has no caller to report to.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };

        BackgroundExecutor.execute(task);
    }
}

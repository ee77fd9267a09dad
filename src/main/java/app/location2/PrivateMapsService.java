/*
 * Lazily creates one shared maps service bound to the application context, supplies its HTTP
 * manager and runs map loading as a background executor task.
 */
package app.location2;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.network2.HttpSdkManager;

public final class PrivateMapsService extends MapsService
{
    private Context context;
    private static PrivateMapsService instance;

    private PrivateMapsService(Context context) {
        super();
        this.context = context;
    }

    private void initDependencies() {
        // The HTTP manager is the only dependency the maps base class reads.
        retrofitManager = HttpSdkManager.getInstance(context);
    }

    public static PrivateMapsService getInstance(Context context) {
        if (instance == null)
        {
            OnViewChangedNotifier lock = OnViewChangedNotifier.replaceNotifier(null);
            // Built from the application context. The local variable shadows the static field only
            // inside this block.
            PrivateMapsService instance = new PrivateMapsService(context.getApplicationContext());
            PrivateMapsService.instance = instance;

            instance.initDependencies();

            OnViewChangedNotifier.replaceNotifier(lock);
        }
        return instance;
    }

    // Loads the maps on a background thread
    @Override
    protected void loadMaps() {
        // The empty id, zero delay and empty serial make the executor run the task without delay
        // or grouping.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // The base load still returns early when private maps are disabled.
                    PrivateMapsService.super.loadMaps();
                } catch (Throwable e) {
                    // Any failure goes to the process default uncaught-exception handler, since no
                    // caller waits on the background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };

        BackgroundExecutor.execute(task);
    }
}
